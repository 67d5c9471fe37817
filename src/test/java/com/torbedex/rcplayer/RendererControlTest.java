package com.torbedex.rcplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.torbedex.rcplayer.devlist.OutputDevice;
import com.torbedex.rcplayer.dmc.DMC;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.teleal.cling.standin.MediaRendererStandIn;

/** Renderer control through RCPlayer, against the stand-in renderer. */
@RunWith(RobolectricTestRunner.class)
public class RendererControlTest {
	@Rule public AppHost host = new AppHost();
	private RCPlayer a;
	private MediaRendererStandIn renderer;
	private File dir;

	/** The local folder holds a.jpg, b.jpg, a.mp3 (20 s), b.mp3 (10 s) and c.mp4; the renderer is listed. */
	private void start() throws Exception {
		dir = Environment.getExternalStorageDirectory();
		String[] names = {"a.jpg", "b.jpg", "a.mp3", "b.mp3", "c.mp4"};
		for (int i = 0; i < names.length; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, names[i]))) {
				if (i < 2)
					Bitmap.createBitmap(8 * i + 4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
				else
					out.write(new byte[1000 * i]);
			}
			ShadowMediaMetadataRetriever.addMetadata(new File(dir, names[i]).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, i == 3 ? "10000" : "20000");
		}
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("com.torbedex.rcplayer.preferences", Context.MODE_PRIVATE).edit().putBoolean("first_open", false).commit();
		// a free port for the web server, as other runs on this machine may hold the default one
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefServerPort", "" + AppHost.freePort()).commit();
		a = host.launch();
		renderer = host.upnpService().getNetwork().renderer;
		OutputDevice od = a.getOutputDevice();
		// The start searches 500 ms after binding; on a slow start the binding is not through by then.
		try {
			AppHost.waitFor(() -> od.getRendererDeviceList().size() == 1, 1000);
		} catch (AssertionError e) {
			od.performItemClick(null, 2, 0); // the refresh icon of the renderer header
		}
		FileBrowser browser = a.getFileBrowser();
		until(() -> od.getChildCount() == 4 && browser.fbList.size() >= 5 && browser.getChildCount() == browser.fbList.size());
	}

	private static void until(BooleanSupplier condition) {
		AppHost.waitFor(condition, 5000);
	}

	/** Runs the main looper with its clock forward by ms. */
	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Long-presses the file's row (startDrag finds no surface here) and drags it onto the renderer's row. */
	private void push(String name) {
		if (a.currentStatus == RCPlayer.PLAYER)
			click(R.id.player_back_main);
		advance(20);
		FileBrowser browser = a.getFileBrowser();
		int pos = 0;
		while (!(browser.fbList.get(pos).title + "." + browser.fbList.get(pos).subName).equals(name))
			pos++;
		View row = browser.getChildAt(pos - browser.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		browser.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		advance(ViewConfiguration.getTapTimeout()); // the press draws a frame: +15 ms,
		advance(ViewConfiguration.getLongPressTimeout()); // the long press counts from then
		browser.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
		OutputDevice od = a.getOutputDevice();
		View target = od.getChildAt(3); // below the local header, the local player and the renderer header
		float tx = target.getWidth() / 2f, ty = target.getTop() + target.getHeight() / 2f;
		drag(od, DragEvent.ACTION_DRAG_STARTED, x - od.getWidth(), y); // where the drag began, left of the menu
		drag(od, DragEvent.ACTION_DRAG_LOCATION, tx, ty);
		drag(od, DragEvent.ACTION_DROP, tx, ty);
		drag(od, DragEvent.ACTION_DRAG_ENDED, tx, ty); // the drop's end, still over the renderer's row
		advance(50);
	}

	private static void drag(View v, int action, float x, float y) {
		v.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setResult(true).build());
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		AppHost.idle();
	}

	/** Presses play and waits until the renderer plays the file and the app has seen it playing. */
	private void play(String name) {
		click(R.id.player_btn_play);
		until(() -> plays(name) && a.findViewById(R.id.player_loading).getVisibility() == View.GONE);
	}

	/** The renderer plays the file, having got all of it from the app's web server. */
	private boolean plays(String name) {
		return "PLAYING".equals(renderer.getTransportState()) && String.valueOf(renderer.getTransportURI()).endsWith("/" + name)
				&& renderer.getLoadedBytes() == new File(dir, name).length();
	}

	private DMC dmc() {
		return a.getPlayerInterface().getCurrentDMC();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int icon(int id) {
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int count(String action) {
		return Collections.frequency(renderer.getLog().stream().map(s -> s.substring(0, s.indexOf('('))).toList(), action);
	}

	/** Touches the seek bar at the given fraction of its length and lets go. */
	private static void slide(SeekBar bar, float fraction) {
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		AppHost.idle();
	}

	@Test
	public void dragAndDropPushesAPhotoASongAndAVideo() throws Exception {
		start();
		push("a.jpg");
		assertEquals(PlayerInterface.CONTROLLER_IMAGE, a.getPlayerInterface().getPlayerType());
		play("a.jpg");
		// once the renderer plays, a drop plays the new item at once
		push("a.mp3");
		assertEquals(PlayerInterface.CONTROLLER_MUSIC, a.getPlayerInterface().getPlayerType());
		until(() -> plays("a.mp3"));
		push("c.mp4");
		assertEquals(PlayerInterface.CONTROLLER_VIDEO, a.getPlayerInterface().getPlayerType());
		until(() -> plays("c.mp4"));
		assertEquals("c", text(R.id.player_video_title));
	}

	@Test
	public void playAndStop() throws Exception {
		start();
		push("a.mp3");
		assertEquals("NO_MEDIA_PRESENT", renderer.getTransportState());
		play("a.mp3");
		assertEquals(R.drawable.ic_player_stop, icon(R.id.player_btn_play));
		click(R.id.player_btn_play);
		until(() -> "STOPPED".equals(renderer.getTransportState()));
		assertEquals(R.drawable.ic_player_play, icon(R.id.player_btn_play));
	}

	@Test
	public void nextAndPrevious() throws Exception {
		start();
		push("a.mp3");
		play("a.mp3");
		click(R.id.player_btn_next);
		until(() -> plays("b.mp3"));
		assertEquals("b", text(R.id.player_music_title));
		click(R.id.player_btn_previous);
		until(() -> plays("a.mp3"));
		assertEquals("a", text(R.id.player_music_title));
	}

	@Test
	public void seek() throws Exception {
		start();
		push("a.mp3");
		play("a.mp3");
		SeekBar bar = (SeekBar) a.findViewById(R.id.player_seekbar);
		slide(bar, 0.5f);
		until(() -> count("Seek") == 1 && a.findViewById(R.id.player_loading).getVisibility() == View.GONE);
		assertEquals(10, renderer.getPositionMillis() / 1000);
		assertEquals(10000, bar.getProgress());
	}

	@Test
	public void volume() throws Exception {
		start();
		push("a.mp3");
		View panel = a.findViewById(R.id.player_volume_layout);
		click(R.id.player_volume_button);
		advance(20);
		assertEquals(View.VISIBLE, panel.getVisibility());
		SeekBar bar = (SeekBar) a.findViewById(R.id.player_volume_seekbar);
		slide(bar, 0.8f);
		until(() -> renderer.getVolume() == bar.getProgress());
		assertEquals(80, renderer.getVolume(), 2);
		assertEquals("" + bar.getProgress(), text(R.id.player_volume_text));
		advance(3000);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void progressIsPolledAndTheNextItemFollows() throws Exception {
		start();
		push("a.mp3");
		click(R.id.player_btn_repeat); // repeat all
		play("a.mp3");
		SeekBar bar = (SeekBar) a.findViewById(R.id.player_seekbar);
		advance(4000); // the 5th tick asks the renderer, and the bar follows its answer
		until(() -> count("GetPositionInfo") > 0 && bar.getProgress() == 4000);
		for (int s = 4; s < 25 && dmc().selectedPos == 0; s++)
			advance(1000);
		until(() -> plays("b.mp3") && a.findViewById(R.id.player_loading).getVisibility() == View.GONE);
		assertEquals("b", text(R.id.player_music_title));
		advance(1000);
		assertEquals(2000, bar.getProgress());
	}

	@Test
	public void withoutRepeatTheEndStopsTheRenderer() throws Exception {
		start();
		push("b.mp3");
		play("b.mp3");
		advance(10000);
		until(() -> "STOPPED".equals(renderer.getTransportState()));
		assertEquals(R.drawable.ic_player_play, icon(R.id.player_btn_play));
		play("b.mp3");
		advance(1000);
		assertEquals(2000, ((SeekBar) a.findViewById(R.id.player_seekbar)).getProgress());
	}

	@Test
	public void photoSlideshowGoesOnPausesAndTakesASwipe() throws Exception {
		start();
		push("a.jpg");
		play("a.jpg");
		advance(5000);
		until(() -> plays("b.jpg"));
		assertEquals(2, count("SetAVTransportURI")); // each photo is pushed once
		click(R.id.player_btn_pause);
		advance(10000);
		assertEquals(1, dmc().selectedPos);
		a.getPlayerInterface().mImageView.setCurrentItem(0); // a swipe back pushes that photo
		until(() -> plays("a.jpg"));
		click(R.id.player_btn_pause);
		advance(5000);
		until(() -> plays("b.jpg"));
	}

	@Test
	public void playModeButtonCyclesRepeatAllRepeatOneShuffleNone() throws Exception {
		start();
		push("a.mp3");
		int[] modes = {PlayerInterface.REPEAT_ALL, PlayerInterface.REPEAT_ONE, PlayerInterface.SHUFFLE, PlayerInterface.REPEAT_NONE};
		int[] icons = {R.drawable.ic_player_repeat_on, R.drawable.ic_player_repeat_one, R.drawable.ic_player_shuffle, R.drawable.ic_player_repeat};
		for (int i = 0; i < modes.length; i++) {
			click(R.id.player_btn_repeat);
			assertEquals(modes[i], dmc().playMode);
			assertEquals(icons[i], icon(R.id.player_btn_repeat));
		}
	}

	@Test
	public void nextAndPreviousAtTheListEndsFollowThePlayMode() throws Exception {
		start();
		push("b.mp3");
		click(R.id.player_btn_next); // repeat none: stays at the end
		assertEquals("b", text(R.id.player_music_title));
		click(R.id.player_btn_repeat); // repeat all: wraps around both ends
		click(R.id.player_btn_next);
		assertEquals("a", text(R.id.player_music_title));
		click(R.id.player_btn_previous);
		assertEquals("b", text(R.id.player_music_title));
		click(R.id.player_btn_repeat); // repeat one: stays on the item
		click(R.id.player_btn_next);
		assertEquals("b", text(R.id.player_music_title));
		click(R.id.player_btn_repeat); // shuffle: another item
		click(R.id.player_btn_next);
		assertEquals("a", text(R.id.player_music_title));
		click(R.id.player_btn_repeat); // repeat none: stays at the start
		click(R.id.player_btn_previous);
		assertEquals("a", text(R.id.player_music_title));
		assertEquals(0, count("SetAVTransportURI")); // nothing plays while stopped
	}

	@Test
	public void pickFromThePlayList() throws Exception {
		start();
		push("a.mp3");
		play("a.mp3");
		// Robolectric's spinner also calls the listener itself unless told not to; a user's pick calls it once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			((Spinner) a.findViewById(R.id.player_play_list)).setSelection(1);
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		advance(50);
		until(() -> plays("b.mp3"));
		assertEquals("b", text(R.id.player_music_title));
		assertEquals(1, count("Stop"));
	}

	@Test
	public void rendererRowReopensTheSessionAlsoAfterARefresh() throws Exception {
		start();
		push("a.mp3");
		play("a.mp3");
		click(R.id.player_back_main);
		assertEquals(RCPlayer.FILE_BROWSER, a.currentStatus);
		OutputDevice od = a.getOutputDevice();
		DeviceDisplay before = od.getRendererDeviceList().get(0);
		od.performItemClick(null, 2, 0); // the refresh icon of the renderer header
		until(() -> od.getRendererDeviceList().size() == 1 && od.getRendererDeviceList().get(0) != before && od.getAdapter().getCount() == 4);
		od.performItemClick(null, 3, 0);
		AppHost.idle();
		assertEquals(RCPlayer.PLAYER, a.currentStatus);
		assertEquals("a", text(R.id.player_music_title));
		assertTrue(dmc().isPlaying);
		assertEquals(1, count("Play")); // reopening does not play again
		assertTrue(plays("a.mp3"));
	}

	@Test
	public void aFailedSeekIsRetriedThenGivenUp() throws Exception {
		start();
		push("a.mp3"); // nothing is on the renderer before play, so it refuses to seek
		slide((SeekBar) a.findViewById(R.id.player_seekbar), 0.5f);
		View loading = a.findViewById(R.id.player_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		AppHost.waitFor(() -> loading.getVisibility() == View.GONE, 20000);
		assertEquals(12, count("Seek"));
		assertEquals("NO_MEDIA_PRESENT", renderer.getTransportState());
	}
}
