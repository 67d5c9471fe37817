/*
 * Drives RCPlayer's Samba source against a test host: it lists the host from browsing and through
 * a saved profile, logs on as guest or with an account, browses the shares and streams a file
 * through the app's HTTP streamer. The host is prepared once for the class, and every test starts
 * with an empty profile table. The helpers detect the outcome of an action by watching for the
 * file browser's list object being replaced or a new AlertDialog appearing. ShadowAlertDialog is
 * reset before each action so that an older dialog does not count.
 */
package com.torbedex.rcplayer.devlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.AppHost;
import com.torbedex.rcplayer.DeviceDisplay;
import com.torbedex.rcplayer.FileBrowser;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.smb.SambaHost;
import com.torbedex.smb.SambaProfile;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Samba through RCPlayer, against the project's Samba test host (src/test/samba/smb-host.sh). */
@RunWith(RobolectricTestRunner.class)
public class SambaMediaSourceTest {
	/**
	 * The profile database file, which the test opens directly to clear it and to read the stored
	 * password.
	 */
	private static final String DB = AppConfig.appFolderPath + "/samba_profile.db";
	@Rule public AppHost host = new AppHost();
	private RCPlayer a;
	private SourceDevice sd;

	@BeforeClass
	public static void testHost() {
		// These run once for the class, in this order, before any test launches the app.
		AppHost.smbHost("up");
		AppHost.smbHost("ready");
	}

	@Before
	public void noProfiles() {
		// The database is initialised first, because openDatabase with only OPEN_READWRITE does
		// not create a missing file or table.
		SambaProfile.initProfileDB();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE);
		db.delete("profile", null, null);
		db.close();
		// This gives every data source a media info, so a shadowed MediaPlayer accepts whatever
		// source the app sets.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void e1_listsTheTestHostFromBrowsingAndASavedProfileByItsProbe() {
		launch();
		// The browsed entry carries the host but is not yet logged on.
		DeviceDisplay browsed = sd.listAdapter.getItem(row());
		assertFalse(browsed.isLogon);
		assertEquals("10.78.71.2", browsed.sambaHost.hostIP);
		// The first scan has to finish before the profile is added, so that the next scan is a
		// fresh one.
		AppHost.waitFor(() -> !sd.mSambaMediaSource.isSacnning, 15000);

		// The profile is written straight to the database; its id is kept so it can be matched
		// against the entry the probe finds.
		int id = SambaProfile.addProfile(new SambaHost(0, "RCPSMB", "RCPSMB", "10.78.71.2", "rcpuser", "rcp-pass-1")).profileID;
		// The header row sits just above the host's row, and clicking it starts a new scan, as the
		// wait that follows shows.
		int header = row() - 1;
		sd.performItemClick(null, header, header);
		// row() > 0 is tested before getItem, so the item is never looked up at index -1 while the
		// row is missing.
		AppHost.waitFor(() -> !sd.mSambaMediaSource.isSacnning && row() > 0 && sd.listAdapter.getItem(row()).isLogon, 15000);
		SambaHost probed = sd.listAdapter.getItem(row()).sambaHost;
		assertEquals(id, probed.profileID);
		assertEquals("rcp-pass-1", probed.password);
		// The saved profile and the browsed host end up as one entry, not two.
		assertEquals(1, sd.getSambaDeviceList().size());
	}

	@Test
	public void e2_browsesTheGuestShareAndPlaysAFileThroughTheStreamer() throws Exception {
		launch();
		AlertDialog d = openHost();
		d.findViewById(R.id.samba_logon_anonymous_text).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.samba_logon_account_layout).getVisibility());
		// Passing null leaves the dialog as it is, here with the anonymous option chosen.
		logOn(d, null, null);
		SambaHost saved = SambaProfile.getProfileList().get(0);
		assertEquals("anonymous", saved.account);
		assertEquals(Arrays.asList("private", "public"), titles()); // IPC$ is hidden
		logonDialogAfter(() -> tap("private")); // the guest may not open the user's share
		tap("public");
		assertEquals(Arrays.asList("Music"), titles()); // readme.txt is no media
		tap("Music");
		// This plays the first row of the Music folder.
		a.getFileBrowser().performItemClick(null, 0, 0);
		host.syncServices();
		// The source URI is set on the music service's player some time after the click, so the
		// test waits for it.
		AppHost.waitFor(() -> shadowOf(host.musicService().mMediaPlayer).getSourceUri() != null, 5000);
		String url = shadowOf(host.musicService().mMediaPlayer).getSourceUri().toString();
		// The streamer URL carries the smb path, URL-encoded, as Path and the id of the saved
		// guest profile as ProfileID.
		assertEquals("http://10.78.71.1:7871/index.html?Path=" + URLEncoder.encode("smb://10.78.71.2/public/Music/ramp.wav", "UTF-8")
				+ "&ProfileID=" + saved.profileID, url);
		assertRamp(url);
	}

	@Test
	public void e3_logsOnWithAccountAndPasswordAndSavesTheProfileEncrypted() throws Exception {
		launch();
		logOn(openHost(), "rcpuser", "rcp-pass-1");
		List<SambaHost> profiles = SambaProfile.getProfileList();
		assertEquals(1, profiles.size());
		SambaHost saved = profiles.get(0);
		assertEquals("rcpuser", saved.account);
		assertEquals("rcp-pass-1", saved.password);
		// The profile list gives back the plain password while the stored column differs from it,
		// so it is stored encoded and decoded on read.
		assertNotEquals("rcp-pass-1", storedPassword());

		tap("private");
		assertEquals(Arrays.asList("ramp"), titles());
		// The file bean's own URL already points at the streamer with the profile id.
		String url = a.getFileBrowser().fbList.get(0).url;
		assertTrue(url, url.endsWith("&ProfileID=" + saved.profileID));
		assertRamp(url);
	}

	@Test
	public void wrongPasswordBringsTheLogonDialogBackAndTheRightOneUpdatesTheProfile() {
		launch();
		AlertDialog first = openHost();
		// A refused logon shows up as a new logon dialog, which is the one returned here.
		AlertDialog again = logonDialogAfter(() -> logOn(first, "rcpuser", "wrong"));
		logOn(again, "rcpuser", "rcp-pass-1");
		assertEquals(Arrays.asList("private", "public"), titles());
		List<SambaHost> profiles = SambaProfile.getProfileList();
		assertEquals(1, profiles.size());
		// The same profile is updated with the right password instead of a second one being added.
		assertEquals("rcp-pass-1", profiles.get(0).password);
	}

	private void launch() {
		a = host.launch();
		sd = a.getSourceDevice();
		// Waits until the test host's row is listed; row() gives -1 while it is absent, and row 0
		// is never the host.
		AppHost.waitFor(() -> row() > 0, 15000);
	}

	private int row() {
		for (int i = 0; i < sd.listAdapter.getCount(); i++) {
			// The host is matched by both its name and its type value.
			if ("RCPSMB".equals(sd.listAdapter.getItem(i).name) && sd.listAdapter.getItem(i).type == 6)
				return i;
		}
		return -1;
	}

	/** A host with no profile yet: jcifs' empty account fails to log on, so the logon dialog opens. */
	private AlertDialog openHost() {
		// The row is read once into a local, so the lambda below uses a fixed value.
		int r = row();
		return logonDialogAfter(() -> sd.performItemClick(null, r, r));
	}

	private void tap(String title) {
		FileBrowser fb = a.getFileBrowser();
		// Reloading replaces fbList with a new list, so the identity check against this reference
		// detects the reload.
		ArrayList<FileBean> before = fb.fbList;
		int pos = titles().indexOf(title);
		// After the reset, only a dialog opened by this tap counts.
		ShadowAlertDialog.reset();
		fb.performItemClick(null, pos, pos);
		// Either a reload or a new dialog ends the wait.
		AppHost.waitFor(() -> fb.fbList != before || ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
	}

	private List<String> titles() {
		List<String> t = new ArrayList<>();
		for (FileBean f : a.getFileBrowser().fbList)
			t.add(f.title);
		return t;
	}

	private static AlertDialog logonDialogAfter(Runnable action) {
		ShadowAlertDialog.reset();
		action.run();
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The account field marks the dialog as the logon dialog rather than some other alert.
		assertTrue(d.isShowing() && d.findViewById(R.id.samba_logon_account_value) != null);
		return d;
	}

	/** Fills in the dialog (null: as it is), taps Login and waits for the reload of the shares or a new dialog. */
	private void logOn(AlertDialog d, String account, String password) {
		if (account != null) {
			((EditText) d.findViewById(R.id.samba_logon_account_value)).setText(account);
			((EditText) d.findViewById(R.id.samba_logon_password_value)).setText(password);
		}
		// This uses the same reload-or-dialog detection as tap.
		ArrayList<FileBean> before = a.getFileBrowser().fbList;
		ShadowAlertDialog.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> a.getFileBrowser().fbList != before || ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
	}

	private static String storedPassword() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READONLY);
		// stringForQuery returns the first row's value; the only caller runs with a single
		// profile.
		String s = DatabaseUtils.stringForQuery(db, "select password from profile", null);
		db.close();
		return s;
	}

	/** The whole file, then from a Range start: the ramp's data byte n is n % 256 after a 44-byte header. */
	private static void assertRamp(String url) throws Exception {
		// The file is 8236 bytes: a 44-byte header plus 8192 data bytes.
		byte[] all = get(url, null, 200);
		assertEquals(8236, all.length);
		// bytes=300- must answer 206 with the last 7936 bytes. Byte 300 is data byte 256, which is
		// 0 after the modulo.
		byte[] part = get(url, "bytes=300-", 206);
		assertArrayEquals(Arrays.copyOfRange(all, 300, 8236), part);
		assertEquals((300 - 44) % 256, part[0] & 0xff);
		// The last byte is data byte 8191, which is 255 after the modulo.
		assertEquals(8191 % 256, all[8235] & 0xff);
	}

	private static byte[] get(String url, String range, int status) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (range != null)
			c.setRequestProperty("Range", range);
		// The status is asserted before the body is read, so a wrong code fails here rather than
		// as a stream error.
		assertEquals(status, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
