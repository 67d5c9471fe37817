/*
 * Robolectric tests exercise a UPnP media server that serves the folder named by the
 * upnp.server.dir system property and appears in the left menu. Before each test, the folder is
 * rebuilt and the first-run note is cleared. browse() opens the menu, waits for the server row,
 * taps it and waits for the root listing. The row helpers lay a list out at 720x4000 px so its
 * rows get child views, then read each row as the joined text of its TextViews. Browses finish on
 * another thread, so checks poll with AppHost.waitFor.
 */
package com.torbedex.rcplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.torbedex.rcplayer.bean.FileBean;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.teleal.cling.model.meta.RemoteDevice;

/** The stand-in media server in the left menu, browsing it (and its failure path), playing an item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MediaServerTest {
	static final String SERVER = "Stand-in Media Server";
	@Rule public AppHost host = new AppHost();
	private File root;

	/** The server's folder: Music/ (with inner.wav), tone.wav, and a non-media file it leaves out. */
	@Before
	public void serverFolder() throws IOException {
		// The property must be set; new File with a null path throws NullPointerException.
		root = new File(System.getProperty("upnp.server.dir"));
		// Clears files left by an earlier test, such as new.wav.
		deleteTree(root);
		new File(root, "Music").mkdirs();
		wav(new File(root, "tone.wav"));
		wav(new File(root, "Music/inner.wav"));
		// A non-media file, which must not appear in the listings checked below.
		Files.write(new File(root, "notes.txt").toPath(), "x".getBytes());
		noFirstRunNote();
	}

	public static void noFirstRunNote() {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("com.torbedex.rcplayer.preferences", Context.MODE_PRIVATE).edit()
				.putBoolean(c.getString(R.string.KEY_First_Open), false).commit();
	}

	public static void wav(File f) throws IOException {
		// 4000 bytes of signed 8-bit mono PCM at 8000 Hz is half a second; i * 7 wraps when cast
		// to byte.
		byte[] pcm = new byte[4000];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (byte) (i * 7);
		AudioFormat fmt = new AudioFormat(8000, 8, 1, true, false);
		// One byte per frame, so the frame count equals the array length.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, pcm.length), AudioFileFormat.Type.WAVE, f);
	}

	/**
	 * Children are removed first because File.delete fails on a non-empty folder; a missing path
	 * gives null from listFiles and no exception.
	 */
	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}

	/** The texts of a list's rows, laid out tall enough for all of them. */
	public static List<String> rows(ListView list) {
		AppHost.idle();
		// Exact 720x4000 px specs make the list create child views for every row that fits; only
		// those rows are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(text(list.getChildAt(i)));
		return texts;
	}

	/**
	 * A TextView gives its text, a ViewGroup joins its children's texts depth-first with no
	 * separator, and any other view gives "".
	 */
	private static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Taps the row that shows the text. */
	public static void tap(ListView list, String text) {
		int i = rows(list).indexOf(text);
		if (i < 0)
			fail(text + " not in " + rows(list));
		// i indexes on-screen children, so the adapter position adds the first visible position;
		// the id passed is 0.
		list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
		AppHost.idle();
	}

	public static void waitForRow(ListView list, String text) {
		try {
			// On timeout, the AssertionError is replaced with a failure that lists the rows
			// present at that moment.
			AppHost.waitFor(() -> rows(list).contains(text), 10000);
		} catch (AssertionError e) {
			fail(text + " not in " + rows(list));
		}
	}

	private void browse(RCPlayer a) {
		a.getSlidingMenu().showMenu();
		waitForRow(a.getSourceDevice(), SERVER);
		tap(a.getSourceDevice(), SERVER);
		// The root lists Music and tone.wav; notes.txt is left out.
		waitForFolder(a, "/", "[Music, tone.wav]");
	}

	/** Waits until the browser shows the path and the rows (the browse ends on another thread). */
	private static void waitForFolder(RCPlayer a, String path, String rows) {
		TextView pathView = a.findViewById(R.id.file_browser_path);
		try {
			// Path and rows are compared as one string, so both must match on the same poll; on
			// timeout, assertEquals shows the actual values.
			AppHost.waitFor(() -> (path + rows).equals(pathView.getText() + rows(a.getFileBrowser()).toString()), 10000);
		} catch (AssertionError e) {
			assertEquals(path + rows, pathView.getText() + rows(a.getFileBrowser()).toString());
		}
	}

	@Test
	public void leftMenuListsTheServerAndItsRefreshSearchesAgain() {
		RCPlayer a = host.launch();
		a.getSlidingMenu().showMenu();
		waitForRow(a.getSourceDevice(), SERVER);
		// the server leaves the network: its row goes; the refresh icon's search finds it again
		RCPlayer.upnpService.getRegistry().removeDevice((RemoteDevice) a.getSourceDevice().getDmsDeviceList().get(0).getDevice());
		AppHost.waitFor(() -> !rows(a.getSourceDevice()).contains(SERVER), 5000);
		tap(a.getSourceDevice(), a.getString(R.string.dms_media_server));
		waitForRow(a.getSourceDevice(), SERVER);
		// The search adds the server back only once.
		assertEquals(1, a.getSourceDevice().getDmsDeviceList().size());
	}

	@Test
	public void browsesFoldersAndItemsAndBackUp() {
		RCPlayer a = host.launch();
		browse(a);
		// The bean title drops the extension, while the row text shows tone.wav.
		FileBean tone = a.getFileBrowser().fbList.get(1);
		assertEquals(0, a.getFileBrowser().fbList.get(0).mediaType);
		assertEquals("tone", tone.title);
		assertEquals(2, tone.mediaType);
		tap(a.getFileBrowser(), "Music");
		waitForFolder(a, "/Music", "[inner.wav]");
		a.findViewById(R.id.file_browser_back).performClick();
		waitForFolder(a, "/", "[Music, tone.wav]");
	}

	@Test
	public void failedBrowseRetriesThenOffersRetry() throws IOException {
		RCPlayer a = host.launch();
		browse(a);
		// Music is deleted on disk after it was listed, so browsing into it fails on the server
		// side.
		deleteTree(new File(root, "Music"));
		long start = System.currentTimeMillis();
		tap(a.getFileBrowser(), "Music");
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
		// 11 attempts, 1 s apart
		assertTrue(System.currentTimeMillis() - start >= 9900);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.browse_fail_500), shadowOf(dialog).getMessage().toString());
		// back where it was; Retry browses there afresh
		waitForFolder(a, "/", "[Music, tone.wav]");
		// Added before Retry, so only a fresh browse can list it, and Music is now gone.
		wav(new File(root, "new.wav"));
		assertEquals(a.getString(R.string.dialog_retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForFolder(a, "/", "[new.wav, tone.wav]");
	}

	@Test
	public void tappedItemPlaysLocally() {
		List<DataSource> played = new ArrayList<>();
		// Records every data source the media player is given, reporting 500 ms for each.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		RCPlayer a = host.launch();
		browse(a);
		tap(a.getFileBrowser(), "tone.wav");
		AppHost.waitFor(() -> host.musicService().mMediaPlayer.isPlaying(), 5000);
		String url = host.upnpService().getNetwork().server.url("tone.wav").toString();
		// The last source played must be the URL the server gives for tone.wav.
		assertEquals(DataSource.toDataSource(url), played.get(played.size() - 1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.player_layout).getVisibility());
	}
}
