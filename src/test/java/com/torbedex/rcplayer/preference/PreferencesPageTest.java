/*
 * Drives the Settings screens through the UI and checks where each value is read. openSettings
 * picks Settings from RCPlayer's menu, pauses and stops RCPlayer, and builds PreferencesPage from
 * the intent it started. openScreen taps a header and returns the shown PreferenceFragment, and
 * row and tap find a preference's list row. backToPlayer needs page set; it finishes the page and
 * restarts and resumes RCPlayer. relaunch rebuilds RCPlayer for values read only at start. setUp
 * clears every preference first, so no test sees another's values.
 */
package com.torbedex.rcplayer.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.torbedex.rcplayer.AppHost;
import com.torbedex.rcplayer.FileBrowser;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;

/** P1-P8: RCPlayer's Settings item, PreferencesPage and its two screens, and where each value is read. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesPageTest {
	@Rule public AppHost host = new AppHost();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the app uses, so the test can read what the screens write.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("com.torbedex.rcplayer.preferences", Context.MODE_PRIVATE);
	private final File sd = Environment.getExternalStorageDirectory();
	private RCPlayer player;
	private PreferencesPage page;

	@Before
	public void setUp() {
		// clear() and the flag are committed in one edit, before any launch.
		prefs.edit().clear().putBoolean(app.getString(R.string.KEY_First_Open), false).commit();
	}

	private String key(int id) {
		return app.getString(id);
	}

	/** Launches RCPlayer and picks Settings in its options menu; RCPlayer goes to the background. */
	private PreferencesPage openSettings() {
		player = host.launch();
		shadowOf(player).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(player).getNextStartedActivity();
		// Pause then stop puts RCPlayer where the system would while Settings covers it;
		// backToPlayer reverses this.
		host.controller.pause().stop();
		return Robolectric.buildActivity(PreferencesPage.class, intent).setup().get();
	}

	/** Opens Settings and taps header n (0 General, 1 Media renderer); returns that screen. */
	private PreferenceFragment openScreen(int n) {
		page = openSettings();
		ListView list = page.getListView();
		// The header position is also used as a child index, which holds only while both headers
		// are visible from the top.
		list.performItemClick(list.getChildAt(n), n, n);
		AppHost.idle();
		// After the tap, the only fragment the manager holds is the chosen screen.
		return (PreferenceFragment) page.getFragmentManager().getFragments().get(0);
	}

	/** The list row of a preference of the screen. */
	private static View row(PreferenceFragment screen, int keyId) {
		ListView list = screen.getView().findViewById(android.R.id.list);
		Preference pref = screen.findPreference(screen.getString(keyId));
		for (int i = 0; i < list.getCount(); i++) {
			// Identity match of the adapter item against the Preference. The child index subtracts
			// the first visible position, so a scrolled-off row gives null.
			if (list.getItemAtPosition(i) == pref)
				return list.getChildAt(i - list.getFirstVisiblePosition());
		}
		// Thrown when the key has no row on this screen.
		throw new AssertionError("no row for " + pref);
	}

	private static void tap(PreferenceFragment screen, int keyId) {
		ListView list = screen.getView().findViewById(android.R.id.list);
		View row = row(screen, keyId);
		// The adapter position is taken back from the row, for performItemClick.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, pos);
		AppHost.idle();
	}

	/** Leaves Settings and brings RCPlayer back to the front. */
	private void backToPlayer() {
		page.finish();
		// restart().resume() runs RCPlayer's return path, where p3 expects the hidden-file setting
		// to be read again.
		host.controller.restart().resume();
		AppHost.idle();
	}

	private void relaunch() {
		// A full destroy and a new launch, for values read only when RCPlayer starts (the renderer
		// name and enable switch).
		host.controller.pause().stop().destroy();
		player = host.launch();
	}

	private List<String> browserTitles() {
		List<String> titles = new ArrayList<>();
		for (FileBean fb : player.getFileBrowser().fbList) titles.add(fb.title);
		return titles;
	}

	private String rendererName() {
		// The renderer the app publishes is its only LocalDevice; null means none is published.
		for (Device d : RCPlayer.upnpService.getRegistry().getDevices()) {
			if (d instanceof LocalDevice) return d.getDetails().getFriendlyName();
		}
		return null;
	}

	@Test
	public void p1SettingsShowTheGeneralAndMediaRendererHeaders() {
		page = openSettings();
		ListView list = page.getListView();
		AppHost.idle();
		assertEquals(2, list.getChildCount());
		assertEquals("General", ((TextView) list.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
		assertEquals("Media renderer", ((TextView) list.getChildAt(1).findViewById(android.R.id.title)).getText().toString());
	}

	@Test
	public void p2TheSlideshowWaitsTheIntervalSet() throws Exception {
		for (String name : new String[] {"a.png", "b.png"}) {
			try (FileOutputStream out = new FileOutputStream(new File(sd, name))) {
				// Two small PNGs in the storage root give the browser the images "a" and "b".
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		PreferenceFragment screen = openScreen(0);
		View row = row(screen, R.string.KEY_Image_Switch_Interval);
		SeekBar bar = row.findViewById(R.id.interval_seekbar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// Moving the bar to 7 stores 12, per the next assertion.
		bar.setProgress(7);
		drag.onProgressChanged(bar, 7, true);
		drag.onStopTrackingTouch(bar);
		assertEquals(12, prefs.getInt(key(R.string.KEY_Image_Switch_Interval), 0));
		backToPlayer();

		FileBrowser browser = player.getFileBrowser();
		// Waits until every title has a row, so getChildAt(pos) is laid out.
		AppHost.waitFor(() -> browserTitles().contains("a") && browser.getChildCount() == browserTitles().size(), 10000);
		int pos = browserTitles().indexOf("a");
		browser.performItemClick(browser.getChildAt(pos), pos, pos);
		AppHost.idle();
		player.getPlayerInterface().playButton.performClick();
		// With a 12 s interval the slideshow is still on image 0 after 11 s and moves to 1 once
		// the 12th second passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(0, player.mLocalPlayer.selectedPos);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, player.mLocalPlayer.selectedPos);
	}

	@Test
	public void p3HiddenFilesShowInTheLocalBrowserAfterReturning() {
		new File(sd, ".hidden").mkdirs();
		new File(sd, "shown").mkdirs();
		PreferenceFragment screen = openScreen(0);
		tap(screen, R.string.KEY_Show_Hidden_File);
		// The tap saves the value at once, but the browser, stopped behind Settings, keeps its old
		// list until RCPlayer returns.
		assertTrue(prefs.getBoolean(key(R.string.KEY_Show_Hidden_File), false));
		assertFalse(browserTitles().contains(".hidden"));
		assertTrue(browserTitles().contains("shown"));
		backToPlayer();
		AppHost.waitFor(() -> browserTitles().contains(".hidden"), 10000);
	}

	@Test
	public void p4TheDeviceNameNamesTheRenderer() {
		// The renderer is enabled before launch, so the relaunch below publishes it under the new
		// name.
		prefs.edit().putBoolean(key(R.string.KEY_Media_Renderer_Enable), true).commit();
		PreferenceFragment screen = openScreen(0);
		tap(screen, R.string.KEY_Device_Name);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText("Kitchen");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("Kitchen", prefs.getString(key(R.string.KEY_Device_Name), null));
		assertEquals("Kitchen", screen.findPreference(key(R.string.KEY_Device_Name)).getSummary());
		backToPlayer();
		relaunch();
		// The published friendly name is the device name followed by the app name in parentheses.
		assertEquals("Kitchen (" + player.getString(R.string.app_name) + ")", rendererName());
	}

	@Test
	public void p5TheDownloadFolderIsBrowsedAndSet() {
		new File(sd, "Music/Rock").mkdirs();
		new File(sd, "Pictures").mkdirs();
		PreferenceFragment screen = openScreen(0);
		tap(screen, R.string.KEY_Download_Path);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SDCardBrowser folders = dialog.findViewById(R.id.pref_sdcard_browse);
		TextView path = dialog.findViewById(R.id.download_path);
		View back = dialog.findViewById(R.id.folder_browser_back), set = dialog.findViewById(R.id.folder_browser_set_folder);
		// The folder dialog opens at the storage root, with back and set disabled while nothing is
		// chosen.
		assertEquals(sd.getPath(), path.getText().toString());
		assertFalse(back.isEnabled() || set.isEnabled());
		// Tapping a folder's item view enters it, and its path shows above the list.
		folders.getChildAt(0).findViewById(R.id.folder_browser_item_view).performClick(); // Music
		AppHost.idle();
		assertEquals(sd.getPath() + "/Music", path.getText().toString());
		assertTrue(back.isEnabled());
		back.performClick();
		AppHost.idle();
		assertEquals(sd.getPath(), path.getText().toString());
		folders.getChildAt(0).findViewById(R.id.folder_browser_item_view).performClick();
		AppHost.idle();
		// The radio button selects Rock without entering it, which enables set.
		folders.getChildAt(0).findViewById(R.id.folder_browser_radio).performClick(); // Rock
		AppHost.idle();
		assertTrue(set.isEnabled());
		set.performClick();
		AppHost.idle();
		assertFalse(dialog.isShowing());
		String rock = sd.getPath() + "/Music/Rock";
		assertEquals(rock, screen.findPreference(key(R.string.KEY_Download_Path)).getSummary());
		backToPlayer();
		// The chosen folder must reach the player's UserPreference after returning.
		assertEquals(rock, player.mUserPreference.getDownloadPath());
	}

	@Test
	public void p6PlayerSettingsAreSaved() {
		PreferenceFragment screen = openScreen(0);
		tap(screen, R.string.KEY_Save_Setting);
		backToPlayer();
		// Read after returning, through the player's own preference object.
		assertTrue(player.mUserPreference.isSaveUserSettings());
	}

	@Test
	public void p7TheEnabledRendererIsPublishedAtTheNextStart() {
		PreferenceFragment screen = openScreen(1);
		tap(screen, R.string.KEY_Media_Renderer_Enable);
		assertTrue(prefs.getBoolean(key(R.string.KEY_Media_Renderer_Enable), false));
		backToPlayer();
		// Enabling does not publish a renderer while the app is running; only the relaunch below
		// does.
		assertEquals(null, rendererName());
		relaunch();
		// With no device name set, the name falls back to Build.MODEL plus the app name.
		assertEquals(android.os.Build.MODEL + " (" + player.getString(R.string.app_name) + ")", rendererName());
	}

	@Test
	public void p8DirectPlayIsEnabledOnlyWhileTheRendererIs() {
		PreferenceFragment screen = openScreen(1);
		Preference direct = screen.findPreference(key(R.string.KEY_Media_Renderer_Direct_Play));
		// Direct play starts disabled because prefs were cleared, so the renderer is off.
		assertFalse(direct.isEnabled());
		tap(screen, R.string.KEY_Media_Renderer_Enable);
		assertTrue(direct.isEnabled());
		tap(screen, R.string.KEY_Media_Renderer_Direct_Play);
		// The value is read while Settings is still open, so it is saved when tapped, not when
		// leaving.
		assertTrue(player.mUserPreference.isDmrDirectPlay());
		tap(screen, R.string.KEY_Media_Renderer_Enable);
		// Turning the renderer off disables direct play again.
		assertFalse(direct.isEnabled());
	}
}
