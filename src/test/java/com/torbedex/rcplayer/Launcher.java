package com.torbedex.rcplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The start of the program (not a test; surefire skips it by name): builds RCPlayer from the
 * manifest's launcher intent, or from a VIEW intent for -Dlaunch.uri=..., with its services, lets it
 * run, prints what the screen shows and writes target/screen.png.
 *   mvn -q test -Dtest=Launcher [-Dlaunch.uri=file:///path/to/song.mp3]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launcher {
	@Rule public AppHost host = new AppHost();

	@Test
	public void start() throws Exception {
		String uri = System.getProperty("launch.uri");
		// the device's decoders, which Robolectric has not: every source plays, 3 minutes long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		RCPlayer player = uri == null ? host.launch()
				: host.launch(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri)));
		// and the device's VideoView, which prepares the file it is given and tells the app's listener
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.player_video_view));
		String source = video.getVideoPath() != null ? video.getVideoPath() : video.getVideoURIString();
		if (source != null) {
			MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(source);
			mp.prepare();
			video.setDuration(mp.getDuration());
			video.getOnPreparedListener().onPrepared(mp);
		}
		long end = System.currentTimeMillis() + Long.getLong("launch.millis", 3000);
		AppHost.waitFor(() -> System.currentTimeMillis() > end, 60000);

		View decor = player.getWindow().getDecorView();
		int w = decor.getRootView().getWidth(), h = decor.getRootView().getHeight();
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		System.out.println("=== " + player.getTitle() + " (" + w + "x" + h + ")");
		print(decor, "");
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File png = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screen written to " + png.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0)
			return;
		String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}
}
