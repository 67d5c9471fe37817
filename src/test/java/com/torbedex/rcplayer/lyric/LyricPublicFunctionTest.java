/*
 * Checks that lyrics reach the screen for a song with a title and an artist. setUp starts a local
 * lyrics site that serves the files in siteDir, and it empties both siteDir and the app's lyrics
 * folder. It also answers every MediaStore query with one tagged row, and makes each media source
 * last 600000 ms. playSong launches RCPlayer and taps song.mp3, so it must run before currentLine,
 * seekTo or tapSearchLyric, which use the player field it sets. Each test stages .lrc files, plays
 * the song, then reads the white line LyricView draws. tearDown stops the site and drops any delay
 * a test set.
 */
package com.torbedex.rcplayer.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.AppHost;
import com.torbedex.rcplayer.FileBrowser;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.stub.LyricsSite;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** L1 and L2: lyrics for a local song with title and artist, from the Lyrics folder or the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class LyricPublicFunctionTest {
	@Rule public AppHost host = new AppHost();
	/**
	 * Three lines at 0 s, 240 s and 360 s of the 600 s song. Seeking to 250000 ms lands after
	 * 240000, so "site two" shows; 400000 passes 360000, so "site three" shows; 1000 falls before
	 * 240000, so "site one" shows again.
	 */
	private static final String SITE_LRC = "[00:00.00]site one\n[04:00.00]site two\n[06:00.00]site three\n";
	/**
	 * new File(null) throws NullPointerException, so the test run must set lyrics.site.dir.
	 */
	private final File siteDir = new File(System.getProperty("lyrics.site.dir"));
	private HttpServer site;
	private File song;
	private RCPlayer player;

	@Before
	public void setUp() throws Exception {
		// Both folders are emptied so that no .lrc left by an earlier test is found before the
		// site is asked.
		deleteAll(siteDir);
		siteDir.mkdirs();
		deleteAll(new File(AppConfig.lyricsFolderPath));
		site = LyricsSite.start();
		song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		// One byte is enough for the file to be listed; its duration comes from the media info
		// provider set below, not from these bytes.
		Files.write(song.toPath(), new byte[] {0});
		// ID3Utils reads the song's tags from the MediaStore.
		ContentProvider media = new ContentProvider() {
			// Every query returns the same single row, whatever its URI, selection or order, so
			// any lookup finds title "Test Song" by "Test Artist".
			@Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] {"_id", "artist", "album", "title", "album_id"});
				c.addRow(new Object[] {1, "Test Artist", "Album", "Test Song", -1});
				return c;
			}
			@Override public boolean onCreate() { return true; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues v) { return null; }
			@Override public int delete(Uri uri, String s, String[] a) { return 0; }
			@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		// attachInfo gives the provider its authority before the shadow resolver routes "media"
		// URIs to it.
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal("media", media);
		// Every data source reports a 600000 ms duration and no preparation delay, which is long
		// enough for the 400000 ms seek.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes the flag at once, so it is in place before playSong launches the
		// activity.
		app.getSharedPreferences("com.torbedex.rcplayer.preferences", Context.MODE_PRIVATE).edit()
				.putBoolean(app.getString(R.string.KEY_First_Open), false).commit();
	}

	@After
	public void tearDown() {
		// stop(0) closes the site at once, without waiting for open exchanges.
		site.stop(0);
		// The delay is set by one test only; clearing it keeps later tests from meeting a slow
		// site.
		System.clearProperty("lyrics.site.delay");
	}

	private void siteHas(String name, String lrc) throws Exception {
		// The site serves one file per name, stored as UTF-8 so the bytes match SITE_LRC when read
		// back.
		Files.write(new File(siteDir, name + ".lrc").toPath(), lrc.getBytes(StandardCharsets.UTF_8));
	}

	/** The .lrc the app keeps for song.mp3: its folders joined by "_", then the file's title. */
	private File savedLrc() {
		// For a song whose parent is /a/b, substring(1) gives "a/b", the replace gives "a_b", and
		// the result is lyricsPath + "a_b_song.lrc".
		return new File(AppConfig.lyricsPath + song.getParent().substring(1).replace('/', '_') + "_song.lrc");
	}

	/** Launches RCPlayer and taps song.mp3 in the local browser. */
	private LyricView playSong() {
		player = host.launch();
		FileBrowser browser = player.getFileBrowser();
		// Both checks are needed: fbList can fill before the rows are laid out, and getChildAt
		// would then return null.
		AppHost.waitFor(() -> browser.fbList.size() > 0 && browser.getChildCount() > 0, 10000);
		int pos = 0;
		while (!browser.fbList.get(pos).localPath.equals(song.getPath())) pos++;
		browser.performItemClick(browser.getChildAt(pos), pos, pos);
		AppHost.idle();
		return player.getPlayerInterface().mLyricView;
	}

	/** The line LyricView draws as the current one (white), or null. */
	private static String currentLine(LyricView v) {
		// A one-element array, because the anonymous Canvas can only capture effectively final
		// locals.
		String[] line = {null};
		// A 1x1 bitmap is enough because nothing is rasterised: drawText is overridden to record
		// text only. The last white text drawn wins, and null means no line was drawn white.
		v.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override public void drawText(String text, float x, float y, Paint paint) {
				if (paint.getColor() == Color.WHITE) line[0] = text;
			}
		});
		return line[0];
	}

	/** Drags the player's seek bar to the time (ms), as a user does. */
	private void seekTo(int millis) {
		SeekBar bar = player.getPlayerInterface().mSeekBar;
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener is called in the order a real drag gives: start, progress with fromUser
		// true, stop. setProgress first keeps the bar's own value equal to what the listener is
		// told.
		l.onStartTrackingTouch(bar);
		bar.setProgress(millis);
		l.onProgressChanged(bar, millis, true);
		l.onStopTrackingTouch(bar);
	}

	@Test
	public void l1LyricsComeFromTheSiteAreSavedAndFollowThePlayPosition() throws Exception {
		siteHas("Test Artist - Test Song", SITE_LRC);
		LyricView view = playSong();
		// Lyrics load on a background path, so this waits until they are both loaded and shown.
		AppHost.waitFor(() -> view.isHaveLyric && view.getVisibility() == View.VISIBLE, 10000);
		// The saved copy must be byte-for-byte the site's text.
		assertEquals(SITE_LRC, new String(Files.readAllBytes(savedLrc().toPath()), StandardCharsets.UTF_8));
		assertEquals("site one", currentLine(view));
		assertEquals(0.3f, player.findViewById(R.id.player_music_thumbnail).getAlpha(), 0); // album art dimmed
		seekTo(250000);
		AppHost.waitFor(() -> "site two".equals(currentLine(view)), 5000);
		seekTo(400000);
		AppHost.waitFor(() -> "site three".equals(currentLine(view)), 5000);
		// A seek backwards must move the current line back too, not only forwards.
		seekTo(1000);
		AppHost.waitFor(() -> "site one".equals(currentLine(view)), 5000);
	}

	@Test
	public void l1LyricsInTheLyricsFolderAreShownWithoutTheSite() throws Exception {
		siteHas("Test Artist - Test Song", SITE_LRC);
		savedLrc().getParentFile().mkdirs();
		// The saved copy differs from the site's text, so seeing "kept" lines proves the folder
		// copy was used instead of a download.
		Files.write(savedLrc().toPath(), "[00:05.00]kept one\n[03:00.00]kept two\n".getBytes(StandardCharsets.UTF_8));
		LyricView view = playSong();
		AppHost.waitFor(() -> view.isHaveLyric && view.getVisibility() == View.VISIBLE, 10000);
		assertEquals("kept one", currentLine(view)); // before its time the first line leads
		// 200000 ms is past 180000, the second line's time.
		seekTo(200000);
		AppHost.waitFor(() -> "kept two".equals(currentLine(view)), 5000);
		// After clear() no line is drawn white, so currentLine gives null.
		view.clear();
		assertNull(currentLine(view));
	}

	private Dialog tapSearchLyric() {
		// The search item sits in the tools panel, so the tools button is pressed first; the
		// dialog it opens is the latest one shown.
		player.findViewById(R.id.player_btn_tools).performClick();
		player.findViewById(R.id.player_tools_search_lyric).performClick();
		AppHost.idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void l2SearchByHandPicksAResultAndShowsIt() throws Exception {
		siteHas("Test Artist - Test Song", SITE_LRC);
		// Two site entries for the same song; per the wait below, the "(live)" one is result 0 and
		// loads without a tap.
		siteHas("Test Artist - Test Song (live)", "[00:00.00]live one\n");
		LyricView view = playSong();
		AppHost.waitFor(() -> "live one".equals(currentLine(view)), 10000); // result 0, loaded by itself
		Dialog dialog = tapSearchLyric();
		ListView list = dialog.findViewById(R.id.lyric_search_list);
		// Results arrive asynchronously, so this waits for the list to show both rows.
		AppHost.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2, 10000);
		assertEquals("Test Artist - Test Song",
				((TextView) list.getChildAt(1).findViewById(R.id.lyric_search_list_text)).getText().toString());
		// Picking row 1 must close the dialog, load the exact-title lyrics and overwrite the saved
		// .lrc with SITE_LRC.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertFalse(dialog.isShowing());
		AppHost.waitFor(() -> "site one".equals(currentLine(view)), 10000);
		assertEquals(SITE_LRC, new String(Files.readAllBytes(savedLrc().toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void l2NoResultTimeoutAndNoNetworkGiveTheirMessages() throws Exception {
		// Only a non-matching entry exists, so the search finds nothing.
		siteHas("Other Artist - Other Song", SITE_LRC);
		LyricView view = playSong();
		Dialog dialog = tapSearchLyric();
		TextView message = dialog.findViewById(R.id.lyric_search_message);
		AppHost.waitFor(() -> message.getVisibility() == View.VISIBLE, 10000);
		assertEquals(player.getString(R.string.lyric_search_no_result), message.getText().toString());
		assertFalse(view.isHaveLyric);

		// The tool bar's search waits 10 s; the same search with a shorter wait meets a slow site.
		System.setProperty("lyrics.site.delay", "1500");
		// The text is emptied so the wait below can tell when the next message arrives.
		message.setText("");
		player.getPlayerInterface().mLyricFunction.startSearchTask(300, 1);
		// The timeout message must arrive within the 10 s wait, although the site holds each reply
		// 1500 ms.
		AppHost.waitFor(() -> message.getText().length() > 0, 10000);
		assertEquals(player.getString(R.string.lyric_search_error_timeout), message.getText().toString());

		// A null active network makes the next search report no network.
		shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		player.findViewById(R.id.player_tools_search_lyric).performClick(); // closes the dialog
		// The no-network message is read right after idling, with no wait, from the same message
		// view found in the first dialog.
		player.findViewById(R.id.player_tools_search_lyric).performClick();
		AppHost.idle();
		assertEquals(player.getString(R.string.lyric_search_error_no_network), message.getText().toString());
	}

	private static void deleteAll(File f) {
		// listFiles returns null for a plain file or a missing path, so the recursion stops there;
		// delete then removes the file or the emptied folder.
		File[] children = f.listFiles();
		if (children != null) for (File c : children) deleteAll(c);
		f.delete();
	}
}
