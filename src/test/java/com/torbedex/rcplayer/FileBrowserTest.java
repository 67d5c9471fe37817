/*
 * Exercises RCPlayer's left source menu and its file browser, using helpers shared from
 * MainScreenTest. Each test first makes folders on external storage or in a source's folder, then
 * launches through the AppHost rule and waits on the browser's rows. The tests check that each
 * source row opens its browser at "/", that cancelling a slow load returns to the local folder,
 * and that the back arrow and the path dialog move up the tree. They also check how the local
 * listing sorts, filters, shows thumbnails and reloads when a preference changes.
 */
package com.torbedex.rcplayer;

import static com.torbedex.rcplayer.MainScreenTest.alert;
import static com.torbedex.rcplayer.MainScreenTest.ext;
import static com.torbedex.rcplayer.MainScreenTest.launch;
import static com.torbedex.rcplayer.MainScreenTest.names;
import static com.torbedex.rcplayer.MainScreenTest.open;
import static com.torbedex.rcplayer.MainScreenTest.pick;
import static com.torbedex.rcplayer.MainScreenTest.rows;
import static com.torbedex.rcplayer.MainScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import com.torbedex.rcplayer.bean.IconListBean;
import com.torbedex.rcplayer.devlist.SourceDevice;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The source list, folder navigation and local storage, through RCPlayer. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	@Rule public AppHost host = new AppHost();

	/** A folder in the stand-in folder of a source (dropbox, facebook, upnp.server). */
	static void folderIn(String source, String name) {
		// The source's .dir property is set by AppHost's class initializer; mkdirs also makes
		// missing parents.
		new File(System.getProperty(source + ".dir"), name).mkdirs();
	}

	static void linkDropbox() {
		// Stores a Dropbox access key and secret in the app's Dropbox preferences before launch;
		// the tests then open Dropbox with no sign-in step and find the switch-user button shown.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torbedex.rcplayer.dropbox", Context.MODE_PRIVATE)
				.edit().putString("DROPBOX_ACCESS_KEY", "oauth2:").putString("DROPBOX_ACCESS_SECRET", "token").commit();
	}

	/** Picks the source row from the left menu and waits until its browser shows what it must. */
	static void choose(RCPlayer a, String source, int sourceType, BooleanSupplier shown) {
		// The menu is opened first so the pick goes through it; afterwards the menu must be
		// closed, the browser set to the given type at "/", and the menu's current server named as
		// picked.
		a.getSlidingMenu().showMenu();
		pick(a.getSourceDevice(), source);
		// Remote sources list off the main thread, hence the 20-second limit.
		AppHost.waitFor(shown, 20000);
		assertEquals(sourceType, a.getFileBrowser().sourceType);
		assertEquals("/", a.getFileBrowser().getCurrentPath());
		assertFalse(a.getSlidingMenu().isMenuShowing());
		assertEquals(source, a.getSourceDevice().getCurrentDMS().name);
	}

	@Test
	public void eachSourceRowLeadsToItsBrowser() {
		folderIn("upnp.server", "Served");
		folderIn("facebook", "Album");
		folderIn("dropbox", "Box");
		linkDropbox();
		new File(ext(), "Music").mkdirs();
		RCPlayer a = launch(host);
		// The Media servers row lists servers found on the network; the 30-second wait covers
		// discovery of both the Samba host and the media server.
		pick(a.getSourceDevice(), "Media servers");
		AppHost.waitFor(() -> names(a.getSourceDevice()).containsAll(List.of("RCPSMB", "Stand-in Media Server")), 30000);
		choose(a, "Stand-in Media Server", FileBrowser.SOURCE_DMS, () -> rows(a).contains("Served"));
		// a host with no saved profile asks for a logon first
		choose(a, "RCPSMB", FileBrowser.SOURCE_SAMBA,
				() -> alert() != null && alert().findViewById(R.id.samba_logon_account_value) != null);
		alert().dismiss();
		choose(a, "Facebook", FileBrowser.SOURCE_FACEBOOK, () -> rows(a).contains("Album"));
		choose(a, "Dropbox", FileBrowser.SOURCE_DROPBOX, () -> rows(a).contains("Box"));
		a.getSlidingMenu().showMenu();
		// Internal storage is not checked through choose because its browser's path is the
		// absolute storage path, not "/".
		pick(a.getSourceDevice(), "Internal storage");
		AppHost.waitFor(() -> rows(a).contains("Music"), 5000);
		assertEquals(FileBrowser.SOURCE_SD_CARD, a.getFileBrowser().sourceType);
		assertEquals(ext().getAbsolutePath(), a.getFileBrowser().getCurrentPath());

		// a finger's tap on the signed-in Dropbox row (it shows the switch-user button) opens it again
		SourceDevice menu = a.getSourceDevice();
		a.getSlidingMenu().showMenu();
		AppHost.idle();
		// getChildAt counts only laid-out children, so the adapter position is offset by the first
		// visible one: position 6 with first visible 2 is child 4.
		View row = menu.getChildAt(names(menu).indexOf("Dropbox") - menu.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, row.findViewById(R.id.device_item_funtion_button).getVisibility());
		// A touch on the row itself rather than performItemClick, so it checks that a row whose
		// button is shown still takes taps.
		tap(row);
		AppHost.waitFor(() -> a.getFileBrowser().sourceType == FileBrowser.SOURCE_DROPBOX && rows(a).contains("Box"), 5000);
		// and a tap on that button still signs out
		a.getSlidingMenu().showMenu();
		AppHost.idle();
		// The switch-user button signs out: the browser falls back to local storage and the
		// Dropbox session is no longer linked.
		tap(menu.getChildAt(names(menu).indexOf("Dropbox") - menu.getFirstVisiblePosition()).findViewById(R.id.device_item_funtion_button));
		AppHost.waitFor(() -> a.getFileBrowser().sourceType == FileBrowser.SOURCE_SD_CARD, 5000);
		assertFalse(a.mDropboxHandler.mDropboxAPI.getSession().isLinked());
	}

	@Test
	public void cancellingASlowLoadGoesBackToWhereTheBrowserWas() {
		folderIn("dropbox", "Box");
		linkDropbox();
		new File(ext(), "Music").mkdirs();
		RCPlayer a = launch(host);
		SourceDevice menu = a.getSourceDevice();
		int row = names(menu).indexOf("Dropbox");
		// A null view and no idling, so the listing is still pending when the cancel control is
		// checked and clicked.
		menu.performItemClick(null, row, row);
		View cancel = a.findViewById(R.id.browser_cancel_loading);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		// tapped before the main looper hands on the listing
		cancel.performClick();
		AppHost.waitFor(() -> a.getFileBrowser().sourceType == FileBrowser.SOURCE_SD_CARD && rows(a).contains("Music")
				&& a.getFileBrowser().getVisibility() == View.VISIBLE, 5000);
		// After cancelling, the menu's current server and the path go back to local storage as
		// they were before the pick.
		assertEquals("Internal storage", menu.getCurrentDMS().name);
		assertEquals(ext().getAbsolutePath(), a.getFileBrowser().getCurrentPath());
	}

	@Test
	public void backArrowGoesUpAndThePathViewJumpsToAnAncestor() {
		new File(ext(), "a/b/c").mkdirs();
		RCPlayer a = launch(host);
		for (String name : new String[] {"a", "b", "c"}) {
			open(a, name);
			// Each of these folders holds at most one entry, so the path together with fewer than
			// two rows shows that folder's own listing has arrived.
			AppHost.waitFor(() -> a.getFileBrowser().getCurrentPath().endsWith("/" + name) && rows(a).size() < 2, 5000);
		}
		a.findViewById(R.id.file_browser_back).performClick();
		// Back goes up one level, from a/b/c to a/b, where c is listed.
		AppHost.waitFor(() -> a.getFileBrowser().getCurrentPath().equals(ext() + "/a/b") && rows(a).contains("c"), 5000);
		AppHost.idle();
		a.findViewById(R.id.file_browser_path_view).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		PathView list = (PathView) d.findViewById(R.id.path_view_list);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(((IconListBean) list.getAdapter().getItem(i)).title);
		// The dialog lists the path from "/" downward and ends at the parent of the current
		// folder: with a/b open, the last entry is ext/a.
		assertEquals("/", items.get(0));
		assertEquals(ext() + "/a", items.get(items.size() - 1));
		// Picking the storage root jumps straight there and closes the dialog.
		int pos = items.indexOf(ext().getPath());
		list.performItemClick(null, pos, pos);
		AppHost.waitFor(() -> a.getFileBrowser().getCurrentPath().equals(ext().getPath()) && rows(a).contains("a"), 5000);
		assertFalse(d.isShowing());
	}

	/** The rows, without the app's own Android folder (made when it first writes to the storage). */
	static List<String> local(RCPlayer a) {
		List<String> l = rows(a);
		// remove(Object) drops the first "Android" if it is present and leaves the list as it was
		// otherwise.
		l.remove("Android");
		return l;
	}

	@Test
	public void localStorageListsFoldersFirstHidesHiddenAndUnsupportedAndShowsThumbnails() throws Exception {
		File ext = ext();
		// A dot-folder and, below, a dot-file are here to test hiding; notes.txt and README test
		// that unsupported files are left out.
		for (String name : new String[] {"b_dir", "A_dir", ".hidden_dir"})
			new File(ext, name).mkdirs();
		for (String name : new String[] {"c.mp3", "clip.mp4", ".h.mp3", "notes.txt", "README"})
			new File(ext, name).createNewFile();
		// A 16×16 all-red PNG, so the thumbnail can be told apart by its top-left pixel.
		try (OutputStream out = new FileOutputStream(new File(ext, "B.png"))) {
			Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.RED);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		RCPlayer a = launch(host);
		AppHost.waitFor(() -> rows(a).contains("B"), 5000);
		// Folders come first, then the supported files with their extensions dropped; the
		// dot-names, notes.txt and README are left out.
		assertEquals(List.of("A_dir", "b_dir", "B", "c", "clip"), local(a));
		ImageView thumbnail = (ImageView) a.getFileBrowser().getChildAt(rows(a).indexOf("B")).findViewById(R.id.file_browser_item_image);
		// The thumbnail loads off the main thread; the wait ends once it is a bitmap whose first
		// pixel is red.
		AppHost.waitFor(() -> {
			Drawable d = thumbnail.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == Color.RED;
		}, 5000);

		// the preference, changed while another screen (Settings) is in front, reloads the folder
		host.controller.pause();
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torbedex.rcplayer.preferences", Context.MODE_PRIVATE)
				.edit().putBoolean("show_hidden_file", true).commit();
		host.controller.resume();
		AppHost.waitFor(() -> rows(a).contains(".h"), 5000);
		// With hidden files shown, the dot-names sort first within their group: .hidden_dir before
		// A_dir, and .h before B.
		assertEquals(List.of(".hidden_dir", "A_dir", "b_dir", ".h", "B", "c", "clip"), local(a));

		// a folder deleted after its parent was listed shows its path with no rows; the next tap works
		assertTrue(new File(ext, "b_dir").delete());
		open(a, "b_dir");
		AppHost.waitFor(() -> a.getFileBrowser().getCurrentPath().endsWith("/b_dir") && a.getFileBrowser().getVisibility() == View.VISIBLE, 5000);
		assertEquals(List.of(), rows(a));
		a.findViewById(R.id.file_browser_back).performClick();
		AppHost.waitFor(() -> rows(a).contains("A_dir"), 5000);
		// A_dir opens normally after the failed folder, showing the browser still takes taps.
		open(a, "A_dir");
		AppHost.waitFor(() -> a.getFileBrowser().getCurrentPath().endsWith("/A_dir") && rows(a).isEmpty(), 5000);
	}
}
