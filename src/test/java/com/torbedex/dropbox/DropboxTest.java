/*
 * Drives RCPlayer under Robolectric against a local folder named by the dropbox.dir system
 * property, which each test points at a fresh TemporaryFolder and restores afterwards. The tests
 * tap rows in the source-device list and the file browser through AdapterView.performItemClick,
 * then poll with AppHost.waitFor for up to 5 seconds for results that arrive later. The token
 * SharedPreferences show whether the app is linked: linked() writes a token directly to skip
 * sign-in, while the browse and share tests sign in and resume the activity.
 */
package com.torbedex.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.torbedex.rcplayer.AppHost;
import com.torbedex.rcplayer.FileBrowser;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.devlist.SourceDevice;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Dropbox sign-in, browsing and sharing through RCPlayer, on the Dropbox stand-in's folder. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
	@Rule public AppHost host = new AppHost();
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Read once at construction, before emptyBox changes it, so hostBox can put the outer value
	 * back.
	 */
	private final String hostBox = System.getProperty("dropbox.dir");
	private File box;
	/**
	 * The preferences file the app keeps its Dropbox token in, read here to see what it stored.
	 */
	private final SharedPreferences token = RuntimeEnvironment.getApplication()
			.getSharedPreferences("com.torbedex.rcplayer.dropbox", Context.MODE_PRIVATE);

	/** Each test has a Dropbox of its own; the stand-in reads dropbox.dir at each call. */
	@Before
	public void emptyBox() {
		box = tmp.getRoot();
		System.setProperty("dropbox.dir", box.getPath());
	}

	@After
	public void hostBox() {
		System.setProperty("dropbox.dir", hostBox);
	}

	@Test
	public void linkFromLeftMenuThenBrowseAndPlay() throws Exception {
		File song = put(box, "Music/song.mp3");
		new File(box, "Photos").mkdirs();
		RCPlayer a = host.launch();
		tap(a.getSourceDevice(), "Dropbox");
		host.controller.pause().resume(); // back from the sign-in
		// Completing sign-in stores DROPBOX_ACCESS_KEY as exactly "oauth2:".
		assertEquals("oauth2:", token.getString("DROPBOX_ACCESS_KEY", null));
		FileBrowser fb = a.getFileBrowser();
		AppHost.waitFor(() -> titles(fb).equals(List.of("Music", "Photos")), 5000);
		// After linking, the row shows the account name from dropbox.user, or the OS user name
		// when that property is unset.
		String row = "Dropbox (" + System.getProperty("dropbox.user", System.getProperty("user.name")) + ")";
		AppHost.waitFor(() -> rowText(a.getSourceDevice(), "Dropbox").equals(row), 5000);

		tap(fb, 0);
		AppHost.waitFor(() -> titles(fb).equals(List.of("song")), 5000);
		assertEquals("/Music", fb.getCurrentPath());
		// The shadow MediaPlayer only plays a source it has MediaInfo for; here 60000 ms long with
		// no preparation delay, registered under the file: URI the app must pass.
		DataSource url = DataSource.toDataSource(song.toURI().toString());
		ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(60000, 0));
		tap(fb, 0);
		MediaPlayer mp = host.musicService().mMediaPlayer;
		AppHost.waitFor(mp::isPlaying, 5000);
		assertEquals(url, shadowOf(mp).getDataSource());
	}

	@Test
	public void unlinkClearsTheStoredToken() throws Exception {
		// A token is already present, so tapping Dropbox opens its root without a sign-in.
		linked();
		RCPlayer a = host.launch();
		tap(a.getSourceDevice(), "Dropbox");
		AppHost.waitFor(() -> a.getFileBrowser().getCurrentPath().equals("/"), 5000);
		int row = row(a.getSourceDevice(), "Dropbox");
		// The row view is built straight from the adapter, and its function button unlinks.
		a.getSourceDevice().listAdapter.getView(row, null, a.getSourceDevice()).findViewById(R.id.device_item_funtion_button).performClick();
		AppHost.idle();
		// Unlinking removes every stored key, the session reports unlinked, the row drops the
		// account name and the browser goes back to external storage.
		assertTrue(token.getAll().isEmpty());
		assertFalse(a.mDropboxHandler.mDropboxAPI.getSession().isLinked());
		assertEquals("Dropbox", rowText(a.getSourceDevice(), "Dropbox"));
		AppHost.waitFor(() -> a.getFileBrowser().getCurrentPath().equals(Environment.getExternalStorageDirectory().getPath()), 5000);
	}

	@Test
	public void listingAFolderGoneMeanwhileShowsNotFound() throws Exception {
		linked();
		new File(box, "Gone").mkdirs();
		RCPlayer a = host.launch();
		tap(a.getSourceDevice(), "Dropbox");
		FileBrowser fb = a.getFileBrowser();
		AppHost.waitFor(() -> titles(fb).equals(List.of("Gone")), 5000);
		// Deleted after listing, so the tap asks for a folder that no longer exists and the app
		// shows its not-found message in an alert.
		new File(box, "Gone").delete();
		tap(fb, 0);
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		assertEquals("Path '/Gone' not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void shareIntoANewFolder() throws Exception {
		new File(box, "Old").mkdirs();
		File song = put(Environment.getExternalStorageDirectory(), "tune.mp3");
		// A local file is matched by its plain path, unlike the Dropbox song's file: URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		RCPlayer a = host.launch();
		FileBrowser fb = a.getFileBrowser();
		tap(fb, titles(fb).indexOf("tune"));
		a.findViewById(R.id.player_btn_tools).performClick();
		a.findViewById(R.id.player_tools_share).performClick();
		AppHost.idle();
		Dialog share = ShadowDialog.getLatestDialog();
		tap((AdapterView<?>) share.findViewById(R.id.share_to_grid_view), 0); // Dropbox (music offers only it)
		host.controller.pause().resume(); // back from the sign-in
		AdapterView<?> folders = share.findViewById(R.id.share_to_dropbox_folder_list);
		// The Dropbox root holds only Old, so there is one folder row before New is made.
		AppHost.waitFor(() -> folders.getCount() == 1, 5000);

		share.findViewById(R.id.share_to_dropbox_new_folder_button).performClick();
		((EditText) share.findViewById(R.id.share_to_dropbox_new_folder_name)).setText("New");
		share.findViewById(R.id.share_to_dropbox_new_folder_ok).performClick();
		// Creating New adds a row and a real directory in the box folder.
		AppHost.waitFor(() -> folders.getCount() == 2, 5000);
		assertTrue(new File(box, "New").isDirectory());
		// Row 0 is New, sorted before Old, as the later check of New/tune.mp3 shows.
		tap(folders, 0);
		AppHost.waitFor(() -> share.findViewById(R.id.share_button_next).isEnabled(), 5000);
		share.findViewById(R.id.share_button_next).performClick();

		// The main looper is left alone until the upload is done, so its notification is still up.
		ShadowNotificationManager nm = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
		File landed = new File(box, "New/tune.mp3");
		// Polls with Thread.sleep for up to 5 s until one notification is up and the landed file
		// reaches the source's size.
		long end = System.currentTimeMillis() + 5000;
		while (!(nm.size() == 1 && landed.length() == song.length()) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(landed.toPath()));
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("Uploading (100%)", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("tune.mp3", n.extras.getString(Notification.EXTRA_TEXT));
		// Then waits for the notification to clear and checks the completion toast.
		AppHost.waitFor(() -> nm.size() == 0, 5000);
		assertEquals("Upload complete.", ShadowToast.getTextOfLatestToast());
	}

	private void linked() {
		// Writes a token as sign-in would, so the app starts linked.
		token.edit().putString("DROPBOX_ACCESS_KEY", "oauth2:").putString("DROPBOX_ACCESS_SECRET", "t").commit();
	}

	private static File put(File dir, String path) throws Exception {
		File f = new File(dir, path);
		// Creates missing parent folders such as Music.
		f.getParentFile().mkdirs();
		// Three fixed bytes; the content only matters for the upload comparison.
		Files.write(f.toPath(), new byte[] {1, 2, 3});
		return f;
	}

	private static List<String> titles(FileBrowser fb) {
		List<String> out = new ArrayList<>();
		// fbList order is the browser's row order, so titles(fb).indexOf gives a position to tap.
		for (FileBean b : fb.fbList)
			out.add(b.title);
		return out;
	}

	private static int row(SourceDevice list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.listAdapter.getItem(i).name))
				return i;
		}
		// Fails the test when no source row has that name.
		throw new AssertionError("no row " + name);
	}

	private static String rowText(SourceDevice list, String name) {
		return ((TextView) list.listAdapter.getView(row(list, name), null, list).findViewById(R.id.device_item_name)).getText().toString();
	}

	private static void tap(SourceDevice list, String name) {
		tap(list, row(list, name));
	}

	private static void tap(AdapterView<?> list, int pos) {
		// getChildAt takes a position relative to the first visible row; AppHost.idle then lets
		// the click's work run.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		AppHost.idle();
	}
}
