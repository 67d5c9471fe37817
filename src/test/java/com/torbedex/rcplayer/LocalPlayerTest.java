/*
 * Drives RCPlayer's local music, photo and video players on files written to external storage, on
 * a 360×640 dp hdpi screen (540×960 px). Each test calls start to write its files, set preferences
 * and the media length, and launch; it then acts through clicks, synthetic touches, drags or
 * list-row taps. Actions are followed by tick, which moves the main looper's clock forward so
 * timers, animations and MediaPlayer callbacks fall due at chosen points. Music is checked through
 * MusicService's MediaPlayer, reached through the AppHost rule, while a video's VideoView gets a
 * MediaPlayer from openVideo. The checks cover edge-swipe menus, play lists by kind of file,
 * dropping a file on the output menu, photo paging and slideshow, repeat modes, the now-playing
 * bar, subtitles, the tool bar and the music notification.
 */
package com.torbedex.rcplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import com.torbedex.rcplayer.adapter.ImageViewAdapter;
import com.torbedex.rcplayer.localplayer.MusicService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The local players through RCPlayer on files put in the local
 * browser's folder; tracks last trackMillis (ShadowMediaPlayer); a video is prepared by hand, as
 * ShadowVideoView makes no MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LocalPlayerTest {
	@Rule public AppHost host = new AppHost();
	/**
	 * The folder the local browser shows at launch, so files written here appear as its rows.
	 */
	private final File dir = Environment.getExternalStorageDirectory();
	private RCPlayer a;
	private PlayerInterface pi;
	/**
	 * The media-info lambda reads this field each time a source is prepared, so setting it before
	 * start, as the repeat test does with 3000, changes every track's length.
	 */
	private int trackMillis = 60000;

	/** Puts the files beside each other (.png a picture, others a byte) and starts past the first-run note. */
	private void start(String... names) throws IOException {
		for (String n : names) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, n))) {
				// A .png gets a real 8×8 PNG that the picture pager can decode; any other name
				// gets one zero byte, enough to be listed by its extension.
				if (n.endsWith(".png"))
					Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				else
					out.write(0);
			}
		}
		// The slideshow test's timings, no move at 6.9 s and a move by 7.1 s, follow from the
		// interval 7 stored here.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torbedex.rcplayer.preferences", 0).edit()
				.putBoolean("first_open", false).putInt("image_switch_interval", 7).commit();
		// Every source is reported as trackMillis long, with a 10 ms preparation delay in
		// ShadowMediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(trackMillis, 10));
		a = host.launch();
		pi = a.getPlayerInterface();
	}

	private static void tick(int ms) {
		// Unlike AppHost.idle, this moves the looper's clock forward by ms, so delayed messages up
		// to that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The shown view (or list row) holding the text, once it is there. */
	private View find(View root, String text) {
		// The lambda cannot hand back the view, so the search runs once more after the wait.
		AppHost.waitFor(() -> search(root, text) != null, 10000);
		View v = search(root, text);
		// In a list, climbs from the TextView to the row directly under the ListView, which
		// performItemClick and getPositionForView need.
		while (root instanceof ListView && v.getParent() != root)
			v = (View) v.getParent();
		return v;
	}

	private static View search(View v, String text) {
		// Depth-first, returning the first match; isShown keeps hidden views with the same text
		// from matching.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = search(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private void tapRow(ListView list, String text) {
		tapRow(list, find(list, text));
	}

	private void tapRow(ListView list, View row) {
		// The position comes from the row view; the id passed is 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
		tick(100);
	}

	/** The output menu's "Local player" row (its header bears the same name). */
	private View localPlayerRow() {
		ListView list = a.getOutputDevice();
		find(list, "Local player");
		// Compares by identity with the local-player item, so the header of the same name is
		// passed over; the position is turned into a child index.
		for (int i = 0; ; i++) {
			if (list.getItemAtPosition(i) == a.getOutputDevice().getLocalPlayer())
				return list.getChildAt(i - list.getFirstVisiblePosition());
		}
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		tick(20);
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are both now, with no modifier state.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A finger's tap on the view at the fraction fx of its width (centre of its height). */
	private void tap(View v, float fx) {
		// The point is taken in window coordinates, as dispatchTouchEvent on the activity expects:
		// fx 0.5 on the seek bar hits its middle.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		touch(MotionEvent.ACTION_DOWN, at[0] + v.getWidth() * fx, at[1] + v.getHeight() / 2f);
		touch(MotionEvent.ACTION_UP, at[0] + v.getWidth() * fx, at[1] + v.getHeight() / 2f);
		// 400 ms lets handlers that the tap posted with a delay run before the test checks the
		// result.
		tick(400);
	}

	/** A finger moving sideways from x0 to x1. */
	private void swipe(float x0, float x1) {
		// y 480 is the middle of the 960 px screen height; ten moves 10 ms apart follow, so
		// swipe(5, 500) passes x 54.5, 104 and so on up to 500.
		touch(MotionEvent.ACTION_DOWN, x0, 480);
		for (int i = 1; i <= 10; i++) {
			tick(10);
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 480);
		}
		touch(MotionEvent.ACTION_UP, x1, 480);
		tick(20);
	}

	/** Draws the screen frame by frame, as a pager's scroll only moves on while it is drawn. */
	private void settle() {
		// 540×960 px is 360×640 dp at hdpi's 1.5 scale; 40 frames of 16 ms give the scroll about
		// 640 ms to finish.
		Canvas c = new Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			tick(16);
			a.getWindow().getDecorView().draw(c);
		}
	}

	private String musicTitle() {
		return pi.musicTitle.getText().toString();
	}

	private MediaPlayer music() {
		// The MediaPlayer of the MusicService that AppHost created and bound, not one the test
		// made.
		return host.musicService().mMediaPlayer;
	}

	private int visibility(int id) {
		return a.findViewById(id).getVisibility();
	}

	private VideoView openVideo(String name, MediaPlayer mp) {
		tapRow(a.getFileBrowser(), name);
		VideoView vv = (VideoView) a.findViewById(R.id.player_video_view);
		assertEquals(new File(dir, name).getPath(), shadowOf(vv).getVideoPath());
		// A 60-second duration makes the seek bar's midpoint 30000 ms; the prepared listener then
		// gets the given player, which later tests inspect.
		shadowOf(vv).setDuration(60000);
		shadowOf(vv).getOnPreparedListener().onPrepared(mp);
		tick(20);
		return vv;
	}

	@Test
	public void edgeSwipesOpenTheSourcesAndOutputsMenus() throws Exception {
		start();
		// A sideways swipe from the middle of the screen (x 270) leaves the menu shut; one from
		// the left edge (x 5) opens it.
		swipe(270, 530);
		assertFalse(a.mSlidingMenu.isMenuShowing());
		swipe(5, 500);
		assertTrue(a.mSlidingMenu.isMenuShowing());
		find(a.getSourceDevice(), "Internal storage");
		// Back closes the source menu before the swipe from the right edge opens the output menu.
		a.onBackPressed();
		swipe(535, 40);
		assertTrue(a.mSlidingMenu.isSecondaryMenuShowing());
		find(a.getOutputDevice(), "Local player");
	}

	@Test
	public void tappingAFilePlaysItWithTheFilesOfItsKind() throws Exception {
		start("a.mp3", "b.mp3", "c.png", "d.mp3");
		// b.mp3 is tapped among three tracks and a picture, so the play list should hold only the
		// three tracks with b selected.
		tapRow(a.getFileBrowser(), "b.mp3");
		assertEquals(View.VISIBLE, visibility(R.id.player_layout));
		assertEquals(PlayerInterface.PLAYER_MUSIC, pi.getPlayerType());
		assertEquals("b", musicTitle());
		assertEquals(State.STARTED, shadowOf(music()).getState());
		MusicService ms = host.musicService();
		assertEquals(3, ms.playList.size());
		assertEquals(new File(dir, "b.mp3").getPath(), ms.playList.get(ms.selectedPos).localPath);
	}

	/** The play list comes back after a load, which shows the spinner and then, from its thread, the list. */
	@Test
	public void theListComesBackWhicheverThreadEndsTheLoad() throws Exception {
		start();
		// Repeated 100 times because the outcome depends on thread timing, so an order that comes
		// only now and then is still likely to be met.
		for (int i = 0; i < 100; i++) {
			a.showLoading();
			Thread load = new Thread(a::showFileBrowser);
			load.start();
			// join makes sure the other thread's call has returned before idle runs what it posted
			// to the main looper.
			load.join();
			Thread.sleep(2);
			AppHost.idle();
			assertEquals(View.VISIBLE, visibility(R.id.file_browser));
		}
	}

	@Test
	public void aFileDroppedOnLocalPlayerPlaysThere() throws Exception {
		start("a.mp3", "p1.png", "p2.png");
		View row = find(a.getFileBrowser(), "p2.png");
		int[] at = new int[2];
		row.getLocationInWindow(at);
		touch(MotionEvent.ACTION_DOWN, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
		// Holding the touch 700 ms makes a long press, which starts the drag and opens the output
		// menu.
		tick(700);
		assertTrue(a.mSlidingMenu.isSecondaryMenuShowing());
		// the drag takes the touch; the window then gets the drag events
		touch(MotionEvent.ACTION_CANCEL, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
		tick(20);
		View target = localPlayerRow();
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		// The drag events arrive at the centre of the local player row; ACTION_DRAG_ENDED is sent
		// at 0,0 afterwards.
		for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP})
			drag(action, x, y);
		drag(DragEvent.ACTION_DRAG_ENDED, 0, 0);
		assertFalse(a.mSlidingMenu.isSecondaryMenuShowing());
		assertEquals(PlayerInterface.PLAYER_IMAGE, pi.getPlayerType());
		// The dropped p2.png is page 1 of the two pictures, the mp3 being left out, and playToPos
		// is back to -1 after the drop.
		assertEquals(1, pi.mImageView.getCurrentItem());
		assertEquals(2, pi.mImageView.getAdapter().getCount());
		assertEquals(-1, a.getFileBrowser().playToPos);
	}

	private void drag(int action, float x, float y) {
		// The event is passed to the window's ViewRootImpl through its hidden dispatchDragEvent,
		// reached by reflection, the way a drag reaches a window.
		DragEvent e = DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setResult(true).build();
		ReflectionHelpers.callInstanceMethod(a.getWindow().getDecorView().getViewRootImpl(), "dispatchDragEvent",
				ReflectionHelpers.ClassParameter.from(DragEvent.class, e));
		tick(20);
	}

	private void waitLoaded(int... pages) {
		// Waits until none of the given pages is still loading, so swipes and slideshow steps act
		// on decoded pictures.
		AppHost.waitFor(() -> {
			for (int p : pages) {
				if (((ImageViewAdapter) pi.mImageView.getAdapter()).picList.get(p).isLoading)
					return false;
			}
			return true;
		}, 10000);
	}

	@Test
	public void photosSwipeAndATapShowsOrHidesTheBars() throws Exception {
		start("p1.png", "p2.png", "p3.png", "song.mp3");
		// p2.png is page 1 of the three pictures; song.mp3 is not among them.
		tapRow(a.getFileBrowser(), "p2.png");
		assertEquals(1, pi.mImageView.getCurrentItem());
		assertEquals(3, pi.mImageView.getAdapter().getCount());
		waitLoaded(0, 1, 2);
		// A leftward swipe then drawn frames move the pager to page 2, and the local player's
		// selectedPos follows.
		swipe(450, 50);
		settle();
		assertEquals(2, pi.mImageView.getCurrentItem());
		assertEquals(2, a.mLocalPlayer.selectedPos);
		// The bars are hidden after the swipe; each tap in the middle of the pager shows or hides
		// them.
		assertEquals(View.INVISIBLE, visibility(R.id.local_player_title_bar_layout));
		tap(pi.mImageView, 0.5f);
		assertEquals(View.VISIBLE, visibility(R.id.local_player_title_bar_layout));
		assertEquals(View.VISIBLE, visibility(R.id.player_control_bar_layout));
		tap(pi.mImageView, 0.5f);
		assertEquals(View.INVISIBLE, visibility(R.id.local_player_title_bar_layout));
	}

	@Test
	public void slideshowMovesAtThePreferredIntervalAndWraps() throws Exception {
		start("p1.png", "p2.png");
		tapRow(a.getFileBrowser(), "p2.png");
		waitLoaded(0, 1);
		// With the interval of 7 s, page 1 stays up at 6.9 s, and by 7.1 s it wraps to page 0, the
		// last page moving to the first; 7 s more brings page 1 back.
		click(R.id.player_btn_play);
		tick(6900);
		assertEquals(1, pi.mImageView.getCurrentItem());
		tick(200);
		assertEquals(0, pi.mImageView.getCurrentItem());
		tick(7000);
		assertEquals(1, pi.mImageView.getCurrentItem());
		// A second click stops the slideshow: 8 s later page 1 is still shown.
		click(R.id.player_btn_play);
		tick(8000);
		assertEquals(1, pi.mImageView.getCurrentItem());
	}

	@Test
	public void musicPlaysPausesSkipsSeeksAndTakesAPickFromThePlayList() throws Exception {
		start("a.mp3", "b.mp3", "c.mp3");
		tapRow(a.getFileBrowser(), "b.mp3");
		// The track plays from the tap, so the first click pauses it; the wait covers a pause
		// taking more than one tick.
		click(R.id.player_btn_play);
		AppHost.waitFor(() -> shadowOf(music()).getState() == State.PAUSED, 5000);
		click(R.id.player_btn_play);
		assertEquals(State.STARTED, shadowOf(music()).getState());
		click(R.id.player_btn_next);
		tick(100);
		assertEquals("c", musicTitle());
		assertEquals(State.STARTED, shadowOf(music()).getState());
		click(R.id.player_btn_previous);
		tick(100);
		assertEquals("b", musicTitle());
		// Tapping the touch area first brings up the control bar, so that the seek bar can then be
		// tapped.
		tap(a.findViewById(R.id.player_music_touch_area), 0.5f);
		assertEquals(View.VISIBLE, visibility(R.id.player_control_bar_layout));
		tap(pi.mSeekBar, 0.5f);
		// The middle of the seek bar on a 60000 ms track is 30000 ms, checked to within 1 s.
		assertEquals(30000, music().getCurrentPosition(), 1000);
		((Spinner) a.findViewById(R.id.player_play_list)).setSelection(0);
		tick(100);
		assertEquals("a", musicTitle());
		assertEquals(0, host.musicService().selectedPos);
		assertEquals(State.STARTED, shadowOf(music()).getState());
	}

	@Test
	public void repeatGoesNoneAllOneShuffleAndTrackEndsFollowIt() throws Exception {
		trackMillis = 3000;
		start("a.mp3", "b.mp3");
		tapRow(a.getFileBrowser(), "b.mp3");
		MusicService ms = host.musicService();
		int[] modes = new int[4];
		// Four clicks cycle the mode through 1, 2, 3 and back to 0, so it is none again when the
		// timing checks start.
		for (int i = 0; i < 4; i++) {
			click(R.id.player_btn_repeat);
			modes[i] = ms.playMode;
		}
		assertEquals("[1, 2, 3, 0]", java.util.Arrays.toString(modes));
		// none: the last track ends and stays, stopped
		tick(3500);
		assertFalse(ms.isPlay);
		assertEquals(1, ms.selectedPos);
		click(R.id.player_btn_repeat); // all: the end of the last wraps to the first
		// Play starts b again; within 3.5 s it ends and wraps to a.
		click(R.id.player_btn_play);
		tick(3500);
		assertEquals("a", musicTitle());
		assertTrue(ms.isPlay);
		click(R.id.player_btn_repeat); // one: the track starts again
		tick(3500);
		assertEquals(0, ms.selectedPos);
		assertEquals(State.STARTED, shadowOf(music()).getState());
		// A position under 1.5 s shows that a began again rather than moving on to b.
		assertTrue(music().getCurrentPosition() < 1500);
	}

	@Test
	public void nowPlayingBarTakesOverWhenThePlayerCloses() throws Exception {
		start("a.mp3", "b.mp3");
		tapRow(a.getFileBrowser(), "a.mp3");
		// Closing the player leaves the now-playing bar showing the track; its button pauses and
		// resumes, and tapping the bar reopens the player.
		click(R.id.player_back_main);
		assertEquals(View.VISIBLE, visibility(R.id.main_layout));
		assertEquals(View.VISIBLE, visibility(R.id.now_playing_layout));
		assertEquals("a", ((TextView) a.findViewById(R.id.now_playing_music_title)).getText().toString());
		click(R.id.now_playing_play_button);
		AppHost.waitFor(() -> shadowOf(music()).getState() == State.PAUSED, 5000);
		click(R.id.now_playing_play_button);
		assertEquals(State.STARTED, shadowOf(music()).getState());
		click(R.id.now_playing_layout);
		assertEquals(View.VISIBLE, visibility(R.id.player_layout));
		assertEquals(PlayerInterface.PLAYER_MUSIC, pi.getPlayerType());
		assertEquals("a", musicTitle());
	}

	@Test
	public void videoPlaysPausesSeeksAndSkips() throws Exception {
		start("clip.mp4", "next.mp4");
		VideoView vv = openVideo("clip.mp4", new MediaPlayer());
		// The video starts once prepared; the play button then pauses it.
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
		click(R.id.player_btn_play);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(vv).getCurrentVideoState());
		// The touch area shows the controls first; the seek-bar tap lands at its middle, 30000 of
		// 60000 ms.
		tap(a.findViewById(R.id.player_video_touch_area), 0.5f);
		tap(pi.mSeekBar, 0.5f);
		click(R.id.player_btn_play);
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
		assertEquals(30000, vv.getCurrentPosition(), 1000);
		click(R.id.player_btn_next);
		// Next moves to the next video in the folder.
		assertEquals(new File(dir, "next.mp4").getPath(), shadowOf(vv).getVideoPath());
	}

	/**
	 * The platform's timed-text path stops short under Robolectric: without a native player,
	 * MediaPlayer's event handler drops every event ("mediaplayer went away"), so it never calls
	 * OnTimedTextListener. The .srt choice, the SubRip track handed to the MediaPlayer and what the
	 * app does with a timed text are tested.
	 */
	@Test
	public void anSrtBesideTheVideoBecomesItsSubtitles() throws Exception {
		// clip.en.srt is picked over notes.srt for clip.mp4, while lone.mp4, opened next, gets no
		// subtitle and no track.
		start("clip.mp4", "lone.mp4", "notes.srt", "clip.en.srt");
		MediaPlayer mp = new MediaPlayer();
		openVideo("clip.mp4", mp);
		assertEquals(new File(dir, "clip.en.srt").getPath(), pi.mVideoPlayer.getSubtitleFile());
		assertEquals(1, mp.getTrackInfo().length);
		assertEquals(MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP, mp.getTrackInfo()[0].getFormat().getString("mime"));
		assertEquals(0, mp.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));
		// The listener is read by reflection from the player's private field, as no timed-text
		// event reaches it; a null timed text clears the line.
		MediaPlayer.OnTimedTextListener listener = ReflectionHelpers.getField(mp, "mOnTimedTextListener");
		TextView subtitle = (TextView) a.findViewById(R.id.player_video_subtitle);
		listener.onTimedText(mp, new TimedText("Hello there", null));
		assertEquals("Hello there", subtitle.getText().toString());
		listener.onTimedText(mp, null);
		assertEquals("", subtitle.getText().toString());
		MediaPlayer other = new MediaPlayer();
		click(R.id.player_btn_next);
		shadowOf((VideoView) a.findViewById(R.id.player_video_view)).getOnPreparedListener().onPrepared(other);
		assertNull(pi.mVideoPlayer.getSubtitleFile());
		assertEquals(0, other.getTrackInfo().length);
	}

	@Test
	public void localPlayerRowReopensThePlayerOnceSomethingPlayed() throws Exception {
		start("p1.png", "p2.png");
		a.mSlidingMenu.showSecondaryMenu();
		tapRow(a.getOutputDevice(), localPlayerRow());
		assertEquals(View.GONE, visibility(R.id.player_layout));
		a.mSlidingMenu.showContent();
		tapRow(a.getFileBrowser(), "p2.png");
		click(R.id.player_back_main);
		swipe(535, 40);
		tapRow(a.getOutputDevice(), localPlayerRow());
		assertFalse(a.mSlidingMenu.isSecondaryMenuShowing());
		assertEquals(View.VISIBLE, visibility(R.id.player_layout));
		assertEquals(PlayerInterface.PLAYER_IMAGE, pi.getPlayerType());
		assertEquals(1, pi.mImageView.getCurrentItem());
	}

	@Test
	public void toolsButtonTogglesTheToolBarAndBackClosesThePlayer() throws Exception {
		start("clip.mp4");
		VideoView vv = openVideo("clip.mp4", new MediaPlayer());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		click(R.id.player_btn_tools);
		assertEquals(View.VISIBLE, visibility(R.id.player_tools_layout));
		assertFalse(pi.mSeekBar.isEnabled());
		click(R.id.player_btn_tools);
		assertEquals(View.GONE, visibility(R.id.player_tools_layout));
		assertTrue(pi.mSeekBar.isEnabled());
		click(R.id.player_back_main);
		assertEquals(View.GONE, visibility(R.id.player_layout));
		assertEquals(View.VISIBLE, visibility(R.id.main_layout));
		assertEquals(ShadowVideoView.PAUSE, shadowOf(vv).getCurrentVideoState());
		assertTrue(a.getActionBar().isShowing());
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void musicNotificationControlsPlaybackWhileTheActivityIsPaused() throws Exception {
		start("a.mp3", "b.mp3");
		tapRow(a.getFileBrowser(), "a.mp3");
		// Pausing the activity is what the notification with id 879 is awaited after.
		host.controller.pause();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor(() -> shadowOf(nm).getNotification(879) != null, 5000);
		Notification n = shadowOf(nm).getNotification(879);
		// The notification is ongoing, the service went to the foreground with it, and tapping it
		// opens RCPlayer.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertNotNull(shadowOf(host.musicService()).getLastForegroundNotification());
		assertEquals(RCPlayer.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("a", notificationText(R.id.music_notification_title));
		press(R.id.music_notification_next);
		assertEquals("b", notificationText(R.id.music_notification_title));
		press(R.id.music_notification_prev);
		assertEquals(0, host.musicService().selectedPos);
		press(R.id.music_notification_play);
		AppHost.waitFor(() -> shadowOf(music()).getState() == State.PAUSED, 5000);
		press(R.id.music_notification_play);
		assertEquals(State.STARTED, shadowOf(music()).getState());
		// Close stops the player and removes the notification.
		press(R.id.music_notification_close);
		assertFalse(host.musicService().isPlay);
		assertEquals(State.STOPPED, shadowOf(music()).getState());
		assertNull(shadowOf(nm).getNotification(879));
	}

	private View notification() {
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The big view is built anew into a fresh FrameLayout on each call, so each read shows the
		// notification as it stands after the last press.
		return shadowOf(nm).getNotification(879).bigContentView.apply(a, new FrameLayout(a));
	}

	private String notificationText(int id) {
		return ((TextView) notification().findViewById(id)).getText().toString();
	}

	private void press(int id) {
		// Clicking the built view runs the click that the notification's RemoteViews attach to
		// that button; the tick lets the service act on it.
		notification().findViewById(id).performClick();
		tick(100);
	}
}
