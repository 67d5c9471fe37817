/*
 * Robolectric tests drive the RCPlayer activity through the AppHost rule. Each test launches it,
 * waits for the file browser to list a folder, then acts through menu items, back presses, taps on
 * rows or VIEW intents, and checks views, dialogs and services. The row helpers read names from
 * the side menus and the file browser in adapter order and turn a name into a click at that
 * position. The nested content provider answers every query with one _data column taken from a
 * static path, so each content: URI test sets that path before launching.
 */
package com.torbedex.rcplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.preference.PreferencesPage;
import com.torbedex.webserver.WebServerStates;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The main screen, through RCPlayer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule public AppHost host = new AppHost();

	/**
	 * External storage root: the tests fill it with files, and the browser is expected to open on
	 * it.
	 */
	public static File ext() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Writing first_open=false before launch keeps the first-run guide hidden; commit() writes
	 * synchronously, so the value is in place before the activity reads it.
	 */
	static RCPlayer launch(AppHost host) {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torbedex.rcplayer.preferences", Context.MODE_PRIVATE)
				.edit().putBoolean("first_open", false).commit();
		return loaded(host.launch());
	}

	/** Waits until the file browser shows its folder again. */
	static RCPlayer loaded(RCPlayer a) {
		// The browser counts as loaded once it is visible and has a non-empty current path; the
		// wait is limited to 10000 ms.
		AppHost.waitFor(() -> a.getFileBrowser().getVisibility() == View.VISIBLE && a.getFileBrowser().getCurrentPath().length() > 0, 10000);
		return a;
	}

	/**
	 * Each adapter item is cast to DeviceDisplay, so the list must hold only those.
	 */
	static List<String> names(ListView menu) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			l.add(((DeviceDisplay) menu.getAdapter().getItem(i)).name);
		return l;
	}

	/**
	 * These are bean titles, not file names, so pic.png shows up here as "pic".
	 */
	static List<String> rows(RCPlayer a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.getFileBrowser().getAdapter().getCount(); i++)
			l.add(((FileBean) a.getFileBrowser().getAdapter().getItem(i)).title);
		return l;
	}

	/** Taps the row of a side menu with this name. */
	static void pick(ListView menu, String name) {
		int pos = names(menu).indexOf(name);
		// getChildAt counts only on-screen children, so the adapter position is shifted by the
		// first visible position; for example, position 5 with row 3 first visible is child 2.
		menu.performItemClick(menu.getChildAt(pos - menu.getFirstVisiblePosition()), pos, pos);
		AppHost.idle();
	}

	/** Taps the row of the file browser with this title. */
	static void open(RCPlayer a, String title) {
		int pos = rows(a).indexOf(title);
		FileBrowser fb = a.getFileBrowser();
		fb.performItemClick(fb.getChildAt(pos - fb.getFirstVisiblePosition()), pos, pos);
		AppHost.idle();
	}

	static AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when the latest dialog is not an AlertDialog or has been dismissed, so an
		// earlier closed dialog reads as none.
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	static void tap(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// Centre of the view in window coordinates; a 200x50 view at (0,100) gives (100,125).
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up go through the root view 50 ms apart, so the touch runs through normal
		// dispatch as a real tap would.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// a list performs the row's click once the pressed state has shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	@Test
	public void launchShowsInternalStorageMenusAndStartsServices() {
		new File(ext(), "Music").mkdirs();
		RCPlayer a = launch(host);
		assertEquals(ext().getAbsolutePath(), a.getFileBrowser().getCurrentPath());
		assertTrue(rows(a).contains("Music"));
		assertTrue(names(a.getSourceDevice()).containsAll(List.of("Internal storage", "Facebook", "Dropbox")));
		assertEquals("Internal storage", a.getSourceDevice().getCurrentDMS().name);
		assertTrue(names(a.getOutputDevice()).contains("Local player"));
		assertTrue(host.webServerRunning() && WebServerStates.isServiceStarted(a));
		assertNotNull(a.mMusicService);
		assertNotNull(RCPlayer.upnpService);
	}

	@Test
	public void firstRunGuideStepsThroughAndIsNotShownAgain() {
		// host.launch() is used directly, so first_open is not cleared and the guide appears.
		RCPlayer a = loaded(host.launch());
		View note = a.findViewById(R.id.note_layout);
		int[] steps = {R.id.note_step1_layout, R.id.note_step2_layout, R.id.note_step3_layout};
		for (int step : steps) {
			assertEquals(View.VISIBLE, note.getVisibility());
			assertEquals(View.VISIBLE, a.findViewById(step).getVisibility());
			tap(note);
		}
		assertEquals(View.GONE, note.getVisibility());
		// The first activity is fully destroyed and services synced before relaunching, so the
		// second launch shows whether the dismissed guide stayed dismissed.
		host.controller.pause().stop().destroy();
		host.syncServices();
		RCPlayer b = loaded(host.launch());
		assertEquals(View.GONE, b.findViewById(R.id.note_layout).getVisibility());
	}

	@Test
	public void aboutShowsTheTextWithTheVersion() {
		RCPlayer a = launch(host);
		shadowOf(a).clickMenuItem(R.id.action_about);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Only the first line of the about text is checked.
		assertEquals("RC Player 1.0", ((TextView) d.findViewById(R.id.about_text)).getText().toString().split("\n")[0]);
	}

	@Test
	public void exitAsksFirstAndFinishesOnOk() {
		RCPlayer a = launch(host);
		shadowOf(a).clickMenuItem(R.id.action_exit);
		assertEquals("Close RC Player? Music that is playing keeps playing.",
				shadowOf(alert()).getMessage().toString());
		// Negative keeps the activity; the second exit request is confirmed with positive and
		// finishes it.
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertFalse(a.isFinishing());
		shadowOf(a).clickMenuItem(R.id.action_exit);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsOpensThePreferencesPage() {
		RCPlayer a = launch(host);
		shadowOf(a).clickMenuItem(R.id.action_settings);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(PreferencesPage.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void backClosesAMenuGoesUpAndAsksToExitAtTheRoot() {
		RCPlayer a = launch(host);
		a.getSlidingMenu().showMenu();
		a.onBackPressed();
		AppHost.idle();
		assertFalse(a.getSlidingMenu().isMenuShowing());
		assertEquals(ext().getAbsolutePath(), a.getFileBrowser().getCurrentPath());
		// Walks from the parent of external storage up to "/", where getParentFile() returns null;
		// each back press should move up exactly one folder without an exit dialog.
		for (File f = ext().getParentFile(); f != null; f = f.getParentFile()) {
			a.onBackPressed();
			String path = f.getPath();
			// the next press comes once this folder is listed, as a user sees it
			AppHost.waitFor(() -> a.getFileBrowser().getCurrentPath().equals(path)
					&& a.findViewById(R.id.loading_progress_bar_view).getVisibility() == View.GONE, 5000);
			assertNull(alert());
		}
		// At "/" there is no folder above, so this press shows the exit dialog and the path stays
		// "/".
		a.onBackPressed();
		AppHost.idle();
		assertNotNull(alert());
		assertEquals("/", a.getFileBrowser().getCurrentPath());
	}

	@Test
	public void wifiChangeRescansFromTheSecondBroadcast() {
		new File(ext(), "Music").mkdirs();
		RCPlayer a = launch(host);
		List<DeviceDisplay> hosts = a.getSourceDevice().getSambaDeviceList();
		// The scan must first find at least one host, within 30 s.
		AppHost.waitFor(() -> hosts.size() > 0, 30000);
		DeviceDisplay found = hosts.get(0);
		open(a, "Music");
		AppHost.waitFor(() -> a.getFileBrowser().getCurrentPath().endsWith("/Music"), 5000);
		Intent change = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		a.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the first broadcast, the host list still holds the very same object.
		assertSame(found, hosts.get(0));
		a.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the second broadcast, the list is refilled with a new first entry and the browser
		// is back at the storage root.
		AppHost.waitFor(() -> hosts.size() > 0 && hosts.get(0) != found
				&& a.getFileBrowser().getCurrentPath().equals(ext().getAbsolutePath()), 30000);
	}

	/** A file of another app, reached through a content: URI whose _data column is its path. */
	public static class Files extends ContentProvider {
		/**
		 * Shared by the test and the provider instance Robolectric creates; null makes the cursor
		 * empty.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The URI and query arguments are ignored, so every URI under the authority gets the
			// same answer.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			if (path != null)
				c.addRow(new Object[] {path});
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String w, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
	}

	static File picture(File dir, String name) throws Exception {
		File f = new File(dir, name);
		// try-with-resources closes the stream before the file is returned, so the PNG is complete
		// on disk.
		try (OutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void viewIntentOpensTheFileAndBackLeaves() throws Exception {
		File pic = picture(ext(), "pic.png");
		RCPlayer a = loaded(host.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pic))));
		assertEquals(View.VISIBLE, a.findViewById(R.id.player_layout).getVisibility());
		assertEquals(PlayerInterface.PLAYER_IMAGE, a.mLocalPlayer.playerType);
		assertEquals(List.of(pic.getPath()), a.mLocalPlayer.playList.stream().map(f -> f.localPath).toList());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void viewIntentWithAContentUriOpensAudioOnceTheMusicServiceBinds() throws Exception {
		// Every data source reports 60000 ms, so the media player shadow can prepare the song.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Files.path = new File(ext(), "song.mp3").getPath();
		// The file must exist at the path the provider returns.
		new File(Files.path).createNewFile();
		Robolectric.setupContentProvider(Files.class, "rcp.test.files");
		RCPlayer a = loaded(host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://rcp.test.files/7"))));
		// Audio playback is checked through the music service's isPlay, polled for up to 5000 ms.
		AppHost.waitFor(() -> a.mMusicService.isPlay, 5000);
		assertEquals(Files.path, a.mMusicService.playList.get(0).localPath);
		assertEquals(View.VISIBLE, a.findViewById(R.id.player_layout).getVisibility());
	}

	@Test
	public void viewIntentWithAContentUriThatNamesNoFileShowsTheMainScreen() {
		Files.path = null; // the provider has no row for it
		Robolectric.setupContentProvider(Files.class, "rcp.test.files");
		RCPlayer a = loaded(host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://rcp.test.files/8"))));
		// With no path, the player stays hidden and the main layout shows.
		assertEquals(View.GONE, a.findViewById(R.id.player_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_layout).getVisibility());
	}

	@Test
	public void backHidesTheToolBarThenClosesThePlayer() throws Exception {
		picture(ext(), "pic.png");
		RCPlayer a = launch(host);
		AppHost.waitFor(() -> rows(a).contains("pic"), 5000);
		open(a, "pic");
		assertEquals(View.VISIBLE, a.findViewById(R.id.player_layout).getVisibility());
		// The first back only hides the tool bar; the second closes the player and returns to the
		// main screen without finishing, unlike the VIEW intent case.
		a.findViewById(R.id.player_btn_tools).performClick();
		assertTrue(a.getPlayerInterface().isToolBarShown);
		a.onBackPressed();
		assertFalse(a.getPlayerInterface().isToolBarShown);
		assertEquals(View.VISIBLE, a.findViewById(R.id.player_layout).getVisibility());
		a.onBackPressed();
		AppHost.idle();
		assertEquals(View.GONE, a.findViewById(R.id.player_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_layout).getVisibility());
		assertFalse(a.isFinishing());
	}
}
