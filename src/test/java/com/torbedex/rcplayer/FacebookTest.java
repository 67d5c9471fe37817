/*
 * Drives RCPlayer's Facebook source from start to end through the AppHost rule. Each test starts
 * from an emptied facebook.dir holding two album folders, Video and Trips (Trips with one 8×8
 * JPEG), plus a movie.mp4 on external storage, and launches the app past its first-open note.
 * Listings arrive off the main thread, so helpers tap rows and then call AppHost.waitFor on the
 * browser's titles and path label. The tests cover sign-in and album browsing, switching user, the
 * alert for an album that has vanished, and sharing a photo or a video, each share checked as a
 * file written under an album folder.
 */
package com.torbedex.rcplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.Session;
import com.torbedex.rcplayer.adapter.IconListAdapter;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.devlist.SourceDevice;
import com.torbedex.rcplayer.preference.UserPreference;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Facebook sign-in, browsing and sharing through RCPlayer, against the stand-in's folder (facebook.dir). */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	@Rule public AppHost host = new AppHost();
	/**
	 * Read after the rule above is built, so AppHost's class initializer has already set
	 * facebook.dir to a folder under target/host unless it was given.
	 */
	private final File fb = new File(System.getProperty("facebook.dir"));
	private RCPlayer a;

	@Before
	public void setUp() throws Exception {
		// The active session and the logon flag are both static, so they are cleared before each
		// launch or one test's sign-in would carry into the next.
		Session.setActiveSession(null);
		RCPlayer.isFacebookLogon = false;
		if (fb.exists())
			Files.walk(fb.toPath()).sorted((x, y) -> y.compareTo(x)).map(p -> p.toFile()).forEach(File::delete);
		new File(fb, "Video").mkdirs();
		new File(fb, "Trips").mkdirs();
		jpeg(new File(fb, "Trips/beach.jpg"));
		File ext = Environment.getExternalStorageDirectory();
		// An eight-byte file that the local browser lists as "movie"; shareVideo expects the
		// upload to be exactly these 8 bytes.
		Files.write(new File(ext, "movie.mp4").toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		new UserPreference(RuntimeEnvironment.getApplication()).setFirstOpen(false);
		a = host.launch();
	}

	/**
	 * A blank 8×8 bitmap compressed at quality 90, so the file is a JPEG that decodes; its bytes
	 * are later compared with the shared copy.
	 */
	private static void jpeg(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Builds a fresh row view for pos and clicks it as that item, with id equal to position, then
	 * idles the main looper so work posted by the click runs.
	 */
	private static void tap(AbsListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		AppHost.idle();
	}

	/**
	 * Scans the left menu's adapter for the first item whose type is 7 and returns its position;
	 * the test fails if there is none.
	 */
	private int facebookRow() {
		SourceDevice sd = a.getSourceDevice();
		for (int i = 0; i < sd.listAdapter.getCount(); i++)
			if (sd.listAdapter.getItem(i).type == 7)
				return i;
		throw new AssertionError("no Facebook row");
	}

	/**
	 * Read anew on every call, so a waitFor lambda sees each new listing as it lands.
	 */
	private List<String> titles() {
		List<String> t = new ArrayList<>();
		for (FileBean b : a.getFileBrowser().fbList)
			t.add(b.title);
		return t;
	}

	/**
	 * The path label above the browser, e.g. "/" at the album root or "/Video" inside an album.
	 */
	private String path() {
		return ((TextView) a.findViewById(R.id.file_browser_path)).getText().toString();
	}

	/** Taps the Facebook row of the left menu and waits for the album list. */
	private void logIn() {
		tap(a.getSourceDevice(), facebookRow());
		// Waiting for both the Video title and the "/" path means the root album listing has been
		// shown, not only some listing.
		AppHost.waitFor(() -> titles().contains("Video") && path().equals("/"), 10000);
	}

	private void open(String title) {
		// The title is awaited first because indexOf returns -1 until the listing holds it.
		AppHost.waitFor(() -> titles().contains(title), 10000);
		tap(a.getFileBrowser(), titles().indexOf(title));
	}

	@Test
	public void logInBrowseAlbumsAndVideosOpenPhoto() throws Exception {
		// Listed inside Video as "clip", with the extension dropped.
		Files.write(new File(fb, "Video/clip.mp4").toPath(), new byte[] {0, 0, 0, 24});
		logIn();
		assertEquals(List.of("Trips", "Video"), titles());
		// A fresh row view is built so the name is read as the adapter renders it now; after
		// sign-in the user's name follows in parentheses.
		View row = a.getSourceDevice().listAdapter.getView(facebookRow(), null, a.getSourceDevice());
		assertEquals("Facebook (Test User)", ((TextView) row.findViewById(R.id.device_item_name)).getText().toString());
		open("Video");
		AppHost.waitFor(() -> titles().equals(List.of("clip")), 10000);
		assertEquals("/Video", path());
		// Back returns to the root listing so Trips can be opened next.
		a.findViewById(R.id.file_browser_back).performClick();
		open("Trips");
		AppHost.waitFor(() -> titles().equals(List.of("beach")), 10000);
		FileBean photo = a.getFileBrowser().fbList.get(0);
		// The photo is served over HTTP from the loopback address on some port, with its album
		// path kept.
		assertTrue(photo.url, photo.url.matches("http://127\\.0\\.0\\.1:\\d+/Trips/beach\\.jpg"));
		tap(a.getFileBrowser(), 0);
		assertEquals(1, a.getPlayerInterface().getPlayerType());
		assertEquals(photo.url, a.getPlayerInterface().getCurrentFileBean().url);
	}

	@Test
	public void switchUserLogsOut() {
		logIn();
		SourceDevice sd = a.getSourceDevice();
		// After sign-in the Facebook row shows the switch-user button; clicking it signs out.
		View button = sd.listAdapter.getView(facebookRow(), null, sd).findViewById(R.id.device_item_funtion_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// Sign-out sends the browser back to external storage, seen through the path label.
		AppHost.waitFor(() -> path().equals(Environment.getExternalStorageDirectory().getPath()), 10000);
		View row = sd.listAdapter.getView(facebookRow(), null, sd);
		assertEquals("Facebook", ((TextView) row.findViewById(R.id.device_item_name)).getText().toString());
		assertTrue(Session.getActiveSession().isClosed());
		assertFalse(RCPlayer.isFacebookLogon);
		assertTrue(row.findViewById(R.id.device_item_funtion_button).getVisibility() != View.VISIBLE);
	}

	@Test
	public void unknownAlbumShowsGraphError() {
		logIn();
		// Removing the album after the root was listed leaves a Trips row with no folder behind
		// it; opening it brings an alert whose message is "GraphMethodException".
		assertTrue(new File(fb, "Trips/beach.jpg").delete() && new File(fb, "Trips").delete());
		open("Trips");
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals("GraphMethodException", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Tools, share, Facebook in the open player; types the description; returns the share dialog. */
	private Dialog shareToFacebook() {
		a.findViewById(R.id.player_btn_tools).performClick();
		a.findViewById(R.id.player_tools_share).performClick();
		// The share dialog is taken as the latest dialog right after the click; the wait below
		// covers its Next button appearing only after the grid tap.
		Dialog d = ShadowDialog.getLatestDialog();
		tap(d.findViewById(R.id.share_to_grid_view), 0);
		AppHost.waitFor(() -> d.findViewById(R.id.share_button_next) != null, 10000);
		((EditText) d.findViewById(R.id.share_to_facebook_description)).setText("Sunset");
		return d;
	}

	private void uploaded(File f) {
		// Waits for the file on disk, then for the completion toast, so both the upload and its
		// report are done before the test goes on.
		AppHost.waitFor(() -> f.isFile(), 10000);
		AppHost.waitFor(() -> a.getString(R.string.share_file_upload_file_complete).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void sharePhotoToAlbumToNewAlbumThenToAlbumAgain_defaultAlbumMadeWhenMissing() throws Exception {
		logIn();
		open("Trips");
		open("beach");
		Dialog d = shareToFacebook();
		ListView albums = d.findViewById(R.id.share_to_facebook_folder_list);
		// Two album entries; the folder check below shows that the default album now exists on
		// disk, and it is the entry selected at first.
		AppHost.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2, 10000);
		assertTrue(new File(fb, AppConfig.facebookDefalutAlbumName).isDirectory());
		IconListAdapter list = (IconListAdapter) albums.getAdapter();
		assertEquals(AppConfig.facebookDefalutAlbumName, list.getItem(list.selectedPosition).title);
		d.findViewById(R.id.share_button_next).performClick();
		// Trips is in row 0 or row 1, whichever holds it; the following Next uploads there.
		tap(albums, list.getItem(0).title.equals("Trips") ? 0 : 1);
		d.findViewById(R.id.share_button_next).performClick();
		uploaded(new File(fb, "Trips/Sunset.jpg"));
		byte[] photo = Files.readAllBytes(new File(fb, "Trips/beach.jpg").toPath());
		// The shared copy is byte for byte the same as beach.jpg.
		assertArrayEquals(photo, Files.readAllBytes(new File(fb, "Trips/Sunset.jpg").toPath()));

		Dialog d2 = shareToFacebook();
		d2.findViewById(R.id.share_button_next).performClick();
		// The new-folder tab with the name Holiday makes that album folder and puts the upload in
		// it.
		d2.findViewById(R.id.share_to_facebook_tab_new_folder).performClick();
		((EditText) d2.findViewById(R.id.share_to_facebook_folder_name)).setText("Holiday");
		d2.findViewById(R.id.share_button_next).performClick();
		uploaded(new File(fb, "Holiday/Sunset.jpg"));

		// the next showing starts in the album list it shows, not in the last share's new-album mode
		assertTrue(new File(fb, "Trips/Sunset.jpg").delete());
		Dialog d3 = shareToFacebook();
		d3.findViewById(R.id.share_button_next).performClick();
		ListView albums3 = d3.findViewById(R.id.share_to_facebook_folder_list);
		// Three entries now that Holiday exists; the loop taps whichever row holds Trips.
		AppHost.waitFor(() -> albums3.getAdapter() != null && albums3.getAdapter().getCount() == 3, 10000);
		for (int i = 0; i < 3; i++)
			if (((IconListAdapter) albums3.getAdapter()).getItem(i).title.equals("Trips"))
				tap(albums3, i);
		d3.findViewById(R.id.share_button_next).performClick();
		uploaded(new File(fb, "Trips/Sunset.jpg"));
	}

	@Test
	public void shareVideo() throws Exception {
		// No sign-in here: movie.mp4 sits in the local browser shown at launch, and after one Next
		// the upload goes to the Video album.
		open("movie");
		Dialog d = shareToFacebook();
		d.findViewById(R.id.share_button_next).performClick();
		uploaded(new File(fb, "Video/Sunset.mp4"));
		// 8 is the length of the byte array written in setUp.
		assertEquals(8, new File(fb, "Video/Sunset.mp4").length());
	}
}
