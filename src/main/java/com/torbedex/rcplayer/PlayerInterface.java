/*
 * Drives the player screen for images, music and video, either playing on this device or acting as
 * a controller for a remote renderer held in a DMC object looked up by deviceID. play() reads the
 * selected position from the local player or the DMC and opens the matching player, which closes
 * the other two, sets view visibility and records the player type. Most later decisions go through
 * getPlayerType(), which works out the type from which view is open and from isLocalPlayer(), so
 * the order in which layouts are closed and shown matters. A Handler carries seek bar, duration
 * and fade-out updates, and runnables posted to it drive the local slideshow, seek polling and
 * hiding of the volume panel.
 */
package com.torbedex.rcplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.torbedex.rcplayer.adapter.ImageViewAdapter;
import com.torbedex.rcplayer.adapter.PlayListAdapter;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.dmc.DMC;
import com.torbedex.rcplayer.localplayer.DepthPageTransformer;
import com.torbedex.rcplayer.localplayer.ImageViewPager;
import com.torbedex.rcplayer.localplayer.LocalPlayer;
import com.torbedex.rcplayer.localplayer.MusicPlayer;
import com.torbedex.rcplayer.localplayer.MusicService;
import com.torbedex.rcplayer.localplayer.VideoPlayer;
import com.torbedex.rcplayer.lyric.LyricPublicFunction;
import com.torbedex.rcplayer.lyric.LyricView;
import com.torbedex.rcplayer.upnp.ActionSeek;
import com.torbedex.rcplayer.utils.MediaUtils;
import com.torbedex.rcplayer.utils.PlayerUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*
 * This class is used to control the video, music, image player.
 * It provide different method calling the private object.
 */
public class PlayerInterface {
	/**
	 * PLAYER_* values mean media playing on this device and CONTROLLER_* values mean the same
	 * media sent to a remote renderer; getPlayerType() returns one of these six, or 0 when no
	 * media view is open.
	 */
	public static final int PLAYER_IMAGE = 1;
	public static final int PLAYER_MUSIC = 2;
	public static final int PLAYER_VIDEO = 3;
	public static final int CONTROLLER_IMAGE = 4;
	public static final int CONTROLLER_MUSIC = 5;
	public static final int CONTROLLER_VIDEO = 6;
	/**
	 * Play modes; playModeButton steps through them in the order REPEAT_NONE, REPEAT_ALL,
	 * REPEAT_ONE, SHUFFLE and back to REPEAT_NONE.
	 */
	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_ALL = 1;
	public static final int REPEAT_ONE = 2;
	public static final int SHUFFLE = 3;
	/************ Main Public Objects ************/
	public RCPlayer mRCPlayer;
	public ImageLoader mImageLoader;
	public ImageViewPager mImageView;
	/**
	 * Id of the device this screen controls; isLocalPlayer() compares it with the local player's
	 * id and getCurrentDMC() uses it as the lookup key.
	 */
	public String deviceID;
	public ToolBar mToolBar;
	/************ Main Private Views ************/
	private LinearLayout playerLayout;
	private FrameLayout localPlayerLayout;
	private ImageButton backButton;
	private ImageButton playToButton;
	private Spinner playListSpinner;
	private LinearLayout titleBar;
	public LinearLayout controlBar;
	/************ Music Public View ************/
	public FrameLayout musicLayout;
	private TextView mCurrentTime;
	private TextView mDuration;
	public SeekBar mSeekBar;
	/************ Video Public View ************/
	public FrameLayout videoLayout;
	public TextView videoTitle;
	/************ Music Private View ************/
	public TextView musicTitle;
	public TextView musicArtist;
	public TextView musicAlbum;
	private LinearLayout musicInfoLayout;
	public LyricView mLyricView;
	private LinearLayout musicTouchArea;
	/************ Video Private View ************/
	private LinearLayout videoTouchArea;
	/************ Control Bar Private View ************/
	private LinearLayout seekbarLayout;
	private ImageButton previousButton;
	public ImageButton playButton;
	private ImageButton nextButton;
	private ImageButton playModeButton;
	public ImageButton volumeButton;
	private ImageButton pauseButton;
	private ImageButton toolsButton;
	public ProgressBar playLoading;
	private LinearLayout toolbarLayout;
	private LinearLayout mVolumeLayout;
	private SeekBar mVolumeSeekBar;
	private TextView mVolumeText;
	/************ Main Public Objects ************/
	public MusicPlayer mMusicPlayer;
	public VideoPlayer mVideoPlayer;
	public LyricPublicFunction mLyricFunction;
	/**
	 * isTitleBarShown is read by the FADE_OUT message and the single-tap handler; isToolBarShown
	 * is flipped before the UI work is posted, so a quick second tap already sees the new state.
	 */
	public boolean isTitleBarShown = false;
	public boolean isToolBarShown = false;
	public boolean isOpened = false;
	/************ Main Private Objects ************/
	private final int FADE_OUT = 1;
	private final int SET_SEEK_PROCESS = 2;
	private final int RESET_SEEKBAR = 3;
	private final int INIT_DURATION = 4;
	private final int SET_DURATION = 5;
	/**
	 * Slideshow interval in seconds, multiplied by 1000 when photoRunnable is posted; it is
	 * refreshed from preferences only when local image play starts.
	 */
	private int switchInterval = 5;
	/**
	 * Page index last reported by onPageScrolled, compared with the selected position when a drag
	 * ends to detect that the pager settled back on the same page.
	 */
	private int touchPos = 0;
	/**
	 * Maximum STREAM_MUSIC volume index, used to scale swipe distance into volume steps.
	 */
	private int maxVolume = 0;
	/**
	 * Swipe distance built up since the last volume step, in volume-index units; onDown resets it
	 * and a step fires once it reaches 1 or -1.
	 */
	private float mDelta = 0;
	/**
	 * Current media length, used as the seek bar maximum; seek bar progress is in milliseconds,
	 * since local positions come from MediaPlayer and remote seconds are multiplied by 1000.
	 */
	public int duration;
	private AudioManager mAudioManager;
	private GestureDetector playerGestureDetector;

	/**
	 * Created without a Looper, so it runs on the looper of the thread that builds this object;
	 * resetSeekBar relies on it to bring a worker-thread request back to that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				if (isTitleBarShown) {
					hideTitleBar();
				}
				break;
			case SET_SEEK_PROCESS:
				stopSeekBar();
				// Remote position arrives in seconds and is shifted back by one before scaling, so
				// an arg1 of 31 gives progress 30000; the seek updater is stopped around the
				// change so it does not overwrite it.
				int pro = msg.arg1 - 1;
				if (mSeekBar != null && duration > 0 && pro <= duration) {
					mSeekBar.setProgress(pro * 1000);
				}
				startSeekBar();
				break;
			case RESET_SEEKBAR:
				mSeekBar.setProgress(0);
				// An eight-character duration text is in the hours format, so the current time is
				// reset in the same width as "00:00:00".
				if (mDuration.getText().toString().length() == 8) {
					mCurrentTime.setText("00:00:00");
				} else {
					mCurrentTime.setText("00:00");
				}
				break;
			case INIT_DURATION:
				// Clears both time labels and the buffer bar while a new item loads, before its
				// duration is known.
				mCurrentTime.setText("00:00");
				mDuration.setText("00:00");
				setSeekBarBuffer(0);
				break;
			case SET_DURATION:
				// Stores the length in the shared field first, since setSeekBar and setSeekProcess
				// compare positions against it.
				duration = msg.arg1;
				mSeekBar.setMax(duration);
				mDuration.setText(MediaUtils.getTimeText(duration));
				if (mDuration.getText().toString().length() == 8) {
					mCurrentTime.setText("00:00:00");
				} else {
					mCurrentTime.setText("00:00");
				}
				mSeekBar.setProgress(0);
				// The seek bar listener is reinstalled and the loading spinner removed because a
				// known duration means the item is ready to seek.
				initSeekBar();
				hideLoading();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Finds every view from the given layout, then wires volume, gestures, clicks and the control
	 * bar; the media players themselves are created lazily by the open methods.
	 */
	public PlayerInterface(RCPlayer rcp, LinearLayout layout) {
		mRCPlayer = rcp;
		playerLayout = layout;
		mImageLoader = mRCPlayer.pegaImageLoader.getImageLoader();
		deviceID = AppConfig.localPlayerID;
		// Layout
		localPlayerLayout = (FrameLayout) playerLayout
				.findViewById(R.id.local_player_view);
		backButton = (ImageButton) playerLayout
				.findViewById(R.id.player_back_main);
		playToButton = (ImageButton) playerLayout
				.findViewById(R.id.player_playto);
		playListSpinner = (Spinner) playerLayout
				.findViewById(R.id.player_play_list);
		titleBar = (LinearLayout) playerLayout
				.findViewById(R.id.local_player_title_bar_layout);
		controlBar = (LinearLayout) playerLayout
				.findViewById(R.id.player_control_bar_layout);
		musicLayout = (FrameLayout) localPlayerLayout
				.findViewById(R.id.player_music_layout);
		mCurrentTime = (TextView) controlBar
				.findViewById(R.id.player_current_time);
		mDuration = (TextView) controlBar.findViewById(R.id.player_duration);
		mSeekBar = (SeekBar) controlBar.findViewById(R.id.player_seekbar);
		videoLayout = (FrameLayout) playerLayout
				.findViewById(R.id.player_video_layout);
		videoTitle = (TextView) playerLayout
				.findViewById(R.id.player_video_title);
		musicTitle = (TextView) musicLayout
				.findViewById(R.id.player_music_title);
		musicArtist = (TextView) musicLayout
				.findViewById(R.id.player_music_artist);
		musicAlbum = (TextView) musicLayout
				.findViewById(R.id.player_music_albuim);
		musicInfoLayout = (LinearLayout) musicLayout
				.findViewById(R.id.player_music_info_layout);
		mLyricView = (LyricView) musicLayout
				.findViewById(R.id.player_music_lyric_view);
		musicTouchArea = (LinearLayout) musicLayout
				.findViewById(R.id.player_music_touch_area);
		videoTouchArea = (LinearLayout) videoLayout
				.findViewById(R.id.player_video_touch_area);

		seekbarLayout = (LinearLayout) playerLayout
				.findViewById(R.id.player_seek_layout);
		toolbarLayout = (LinearLayout) playerLayout
				.findViewById(R.id.player_tools_layout);
		mVolumeLayout = (LinearLayout) playerLayout
				.findViewById(R.id.player_volume_layout);
		mVolumeSeekBar = (SeekBar) mVolumeLayout
				.findViewById(R.id.player_volume_seekbar);
		mVolumeText = (TextView) mVolumeLayout
				.findViewById(R.id.player_volume_text);
		// Init Volume Controller
		initVolumeController();
		// instantiation Gesture Listener
		playerGestureDetector = new GestureDetector(mRCPlayer,
				new PlayerGestureListener());
		// Init
		initClickEvent();
		// Must run before any play() call, as it assigns playButton, pauseButton and the other
		// control buttons that the open methods use without null checks.
		initControlBar();
		mToolBar = new ToolBar(this);
	}

	/*
	 * Init Volume Controller
	 */
	private void initVolumeController() {
		// Only the swipe gesture uses AudioManager for local volume; the 0 to 100 seek bar set up
		// below drives the remote renderer's volume.
		mAudioManager = (AudioManager) mRCPlayer
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVolumeSeekBar.setMax(100);
		mVolumeSeekBar.setProgress(50);
		mVolumeText.setText(String.valueOf(mVolumeSeekBar.getProgress()));

		mVolumeSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Only a remote renderer gets the new volume, written to dmc.volume and
						// sent through setRendererVolume(true); the panel then hides itself after
						// three seconds.
						if (!isLocalPlayer()) {
							DMC dmc = getCurrentDMC();
							dmc.volume = seekBar.getProgress();
							setRendererVolume(true);
							handler.postDelayed(volumeRunnable, 3000);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Cancels a pending hide so the panel stays on screen while the user is
						// still dragging.
						handler.removeCallbacks(volumeRunnable);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// The label follows the drag live, but the value reaches the renderer only
						// when the touch ends.
						if (!isLocalPlayer()) {
							mVolumeText.setText(String.valueOf(progress));
						}
					}
				});
	}

	/*
	 * Init Click Event
	 */
	private void initClickEvent() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRCPlayer.closePlayerInterface();
			}
		});
		playToButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRCPlayer.mSlidingMenu.showSecondaryMenu();
			}
		});
		initTouchArea();
	}

	/*
	 * Init Touch Area Event
	 */
	private void initTouchArea() {
		// Both touch areas share one GestureDetector, so taps and volume swipes behave the same on
		// music and video.
		musicTouchArea.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return playerGestureDetector.onTouchEvent(event);
			}
		});
		videoTouchArea.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return playerGestureDetector.onTouchEvent(event);
			}
		});
	}

	public void loadList(DMC dmc) {
		PlayListAdapter adapter = new PlayListAdapter(mRCPlayer,
				android.R.layout.select_dialog_item);
		adapter.setDropDownViewResource(R.layout.play_list_item);
		// A null dmc means the local player, whose play list and selection are shown instead of a
		// renderer's.
		if (dmc == null) {
			adapter.setList(mRCPlayer.mLocalPlayer.playList);
			setSpinnerPos(mRCPlayer.mLocalPlayer.selectedPos);
		} else {
			adapter.setList(dmc.playList);
			setSpinnerPos(dmc.selectedPos);
		}
		playListSpinner.setAdapter(adapter);
	}

	/*
	 * Called by restoreMusicPlayer()
	 */
	public void setSpinnerList(ArrayList<FileBean> list, int pos) {
		PlayListAdapter adapter = new PlayListAdapter(mRCPlayer,
				android.R.layout.select_dialog_item);
		adapter.setDropDownViewResource(R.layout.play_list_item);
		adapter.setList(list);
		setSpinnerPos(pos);
		playListSpinner.setAdapter(adapter);
	}

	/*
	 * Called by this.class
	 */
	public void showTitleBar() {
		// Posted to the UI thread because the FADE_OUT message and other callers can reach it from
		// elsewhere.
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation fadeIn = AnimationUtils.loadAnimation(mRCPlayer,
						R.anim.fade_in);
				titleBar.setAnimation(fadeIn);
				titleBar.setVisibility(View.VISIBLE);
				isTitleBarShown = true;
				// The music info block is hidden while the title bar shows and brought back in
				// hideTitleBar, so the two never appear together.
				if (musicLayout.getVisibility() == View.VISIBLE) {
					setMusicInfoVisibility(View.GONE);
				}
				// For a remote renderer the control bar stays visible all the time, so only the
				// local player fades it with the title bar.
				if (isLocalPlayer()) {
					controlBar.setAnimation(fadeIn);
					controlBar.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/*
	 * Called by this.class
	 */
	public void hideTitleBar() {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation fadeOut = AnimationUtils.loadAnimation(mRCPlayer,
						R.anim.fade_out);
				titleBar.setAnimation(fadeOut);
				titleBar.setVisibility(View.INVISIBLE);
				isTitleBarShown = false;
				if (musicLayout.getVisibility() == View.VISIBLE) {
					setMusicInfoVisibility(View.VISIBLE);
				}
				if (isLocalPlayer()) {
					controlBar.setAnimation(fadeOut);
					controlBar.setVisibility(View.INVISIBLE);
				}
				if (isToolBarShown) {
					hideToolBar();
				}
			}
		});
	}

	/*
	 * Called by this.class
	 */
	private void showToolBar() {
		// The seek bar is disabled while the tool bar is up and re-enabled in hideToolBar.
		isToolBarShown = true;
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation moveUp = AnimationUtils.loadAnimation(mRCPlayer,
						R.anim.move_up);
				toolbarLayout.setAnimation(moveUp);
				toolbarLayout.setVisibility(View.VISIBLE);
				mSeekBar.setEnabled(false);
			}
		});
	}

	/*
	 * Called by this.class
	 */
	public void hideToolBar() {
		isToolBarShown = false;
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation moveDown = AnimationUtils.loadAnimation(mRCPlayer,
						R.anim.move_down);
				toolbarLayout.setAnimation(moveDown);
				toolbarLayout.setVisibility(View.GONE);
				mSeekBar.setEnabled(true);
			}
		});
	}

	public void play(boolean justOpen) {
		int pos;
		ArrayList<FileBean> playList;
		// A remote play button shows a stop icon while playing, matching playToHandler, where the
		// second press stops the renderer.
		if (isLocalPlayer()) {
			pos = mRCPlayer.mLocalPlayer.selectedPos;
			playList = mRCPlayer.mLocalPlayer.playList;
		} else {
			DMC dmc = getCurrentDMC();
			pos = dmc.selectedPos;
			playList = dmc.playList;
			if (!dmc.isPlaying) {
				playButton.setImageResource(R.drawable.ic_player_play);
			} else {
				playButton.setImageResource(R.drawable.ic_player_stop);
			}
		}

		// A position of -1 means nothing is selected and nothing opens; justOpen true reopens the
		// screen on the current item without restarting playback.
		if (pos > -1) {
			// Image loading for the previous item is stopped before the next player is opened.
			mRCPlayer.pegaImageLoader.stopLoading();
			FileBean fb = playList.get(pos);
			// Media type: 1 image, 2 music, 3 video
			switch (fb.mediaType) {
			case FileBean.TYPE_IMAGE:
				openImagePlayer(pos, justOpen);
				break;
			case FileBean.TYPE_MUSIC:
				openMusicPlayer(justOpen);
				break;
			case FileBean.TYPE_VIDEO:
				openVideoPlayer(justOpen);
				break;
			}
		}
	}

	/*
	 * Called by this.play()
	 */
	private void openImagePlayer(int pos, boolean justOpen) {
		/************ pre-execution ************/
		// Visibility
		closeMusic();
		closeVideo();
		// Init Image Viewpager
		if (mImageView == null) {
			// The pager is looked up again here because closeImage sets mImageView to null, and
			// all its listeners must be reattached each time.
			mImageView = (ImageViewPager) playerLayout
					.findViewById(R.id.player_image_view);
			// Keeps two pages on each side of the current one alive during swipes.
			mImageView.setOffscreenPageLimit(2);
			mImageView.setOnPageChangeListener(imagePageChange);
			mImageView.setPageTransformer(true, new DepthPageTransformer());
			mImageView.setPageMargin(0);
			mImageView.mPlayerInterface = this;
		}
		// Play Mode
		if (!justOpen) {
			// Opening an image fresh ends any local slideshow by clearing the playing flag and
			// resetting the icon.
			playButton.setImageResource(R.drawable.ic_player_play);
			mRCPlayer.mLocalPlayer.isPlaying = false;
		}
		/************ execution ************/
		if (mImageViewAdapter == null) {
			// The adapter outlives the pager and is reused; its picture list is emptied and
			// refilled from the current play list below.
			mImageViewAdapter = new ImageViewAdapter(this);
		}
		DMC dmc = null;
		ArrayList<FileBean> playList;
		// A local viewer starts with the bars hidden until a tap shows them; a controller keeps
		// them visible.
		if (isLocalPlayer()) {
			titleBar.setVisibility(View.INVISIBLE);
			controlBar.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.GONE);
			playList = mRCPlayer.mLocalPlayer.playList;
			mRCPlayer.mLocalPlayer.playerType = PLAYER_IMAGE;
		} else {
			dmc = getCurrentDMC();
			dmc.type = CONTROLLER_IMAGE;
			playList = dmc.playList;
			titleBar.setVisibility(View.VISIBLE);
			controlBar.setVisibility(View.VISIBLE);
		}
		volumeButton.setVisibility(View.GONE);
		toolbarLayout.setVisibility(View.GONE);
		simpleControlBar();
		// Reset ImageViewAdapter
		mImageViewAdapter.picList.clear();
		// The adapter is refilled before being attached, so setCurrentItem works on the new list.
		mImageViewAdapter.loadImageToList(playList);
		// Reload
		mImageView.setAdapter(mImageViewAdapter);
		mImageView.setCurrentItem(pos);
		mImageView.setVisibility(View.VISIBLE);
		/************ Post-execution ************/
		if (dmc != null) {
			// A renderer that is already playing is sent the new picture only when this is not a
			// reopen, and the pause button appears to control the remote slideshow.
			if (dmc.isPlaying) {
				if (!justOpen) {
					dmc.playToRenderer();
				}
				playButton.setImageResource(R.drawable.ic_player_stop);
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setImageResource(R.drawable.ic_player_play);
				pauseButton.setVisibility(View.GONE);
			}
		} else {
			// The local branch hides the spinner directly, as no duration message arrives for
			// images.
			hideLoading();
			if (mRCPlayer.mLocalPlayer.isPlaying) {
				playButton.setImageResource(R.drawable.ic_player_pause);
			} else {
				playButton.setImageResource(R.drawable.ic_player_play);
			}
		}
		mToolBar.initButtons();
	}

	/*
	 * Called by this.play()
	 */
	private void openMusicPlayer(boolean justOpen) {
		/************ pre-execution ************/
		// Visibility
		closeImage();
		closeVideo();
		pauseButton.setVisibility(View.GONE);
		toolbarLayout.setVisibility(View.GONE);
		// A fresh open clears the time labels and buffer bar before the new duration is known.
		if (!justOpen) {
			Message msg = new Message();
			msg.what = INIT_DURATION;
			handler.sendMessage(msg);
		}
		/************ execution ************/
		if (isLocalPlayer()) {
			// Set RCPlayer Mode
			mRCPlayer.mLocalPlayer.playerType = PLAYER_MUSIC;
			// Initialize Music Player
			initMusicPlayerLayout();
			// initMusicPlayerLayout creates mMusicPlayer if needed, so it must come before
			// setPlayList and the service calls that follow.
			mMusicPlayer.setPlayList();
			// Hide Thumbnail
			mMusicPlayer.musicThumbnail.setVisibility(View.INVISIBLE);
			mMusicPlayer.getMusicService().loadThumbnail();
			// Initialize SeekBar
			mSeekBar.setProgress(0);
			// Re-arming the seek bar listener is needed because SET_DURATION may not have run yet
			// for this track.
			initSeekBar();
			// Init Lyric
			FileBean fb = mMusicPlayer.getFileBean();
			initLyricView(fb);
			// Visibility
			musicLayout.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.INVISIBLE);
			controlBar.setVisibility(View.INVISIBLE);
			volumeButton.setVisibility(View.GONE);
			musicTouchArea.setVisibility(View.VISIBLE);
			// Set Text
			mMusicPlayer.setMusicInfo();
			// A fresh open marks the service as playing and shows the pause icon before setMusic()
			// starts the track, so the button matches the service state.
			if (!justOpen) {
				mMusicPlayer.getMusicService().isPlay = true;
				playButton.setImageResource(R.drawable.ic_player_pause);
			}
			/************ Post-execution ************/
			mMusicPlayer.getMusicService().setMusic();
		} else {
			// Remote branch: the music layout is made visible before setDuration so getPlayerType
			// already returns CONTROLLER_MUSIC and the DMC branch is taken.
			DMC dmc = getCurrentDMC();
			dmc.type = CONTROLLER_MUSIC;
			dmc.setMusicInfo();
			titleBar.setVisibility(View.INVISIBLE);
			controlBar.setVisibility(View.VISIBLE);
			musicLayout.setVisibility(View.VISIBLE);
			volumeButton.setVisibility(View.VISIBLE);
			musicTouchArea.setVisibility(View.VISIBLE);
			setDuration();
			// Lyric
			FileBean fb = dmc.playList.get(dmc.selectedPos);
			initLyricView(fb);
			// Hide Thumbnail
			dmc.thumbnailView = (ImageView) musicLayout
					.findViewById(R.id.player_music_thumbnail);
			dmc.thumbnailView.setVisibility(View.INVISIBLE);
			// Load Thumbnail
			dmc.loadMusicThumbnail();
			// Lyric scrolling follows the renderer's state; a reopen while playing resumes lyrics
			// without resending the track.
			if (dmc.isPlaying) {
				if (!justOpen) {
					dmc.playToRenderer();
				}
				mLyricFunction.startLyricTask();
			} else {
				mLyricFunction.stopLyricTask();
			}
		}
		/************ Post-execution ************/
		switchPlayModeButton();
		// Music uses the full bar, unlike images, which show only the play button.
		fullControlBar();
		mToolBar.initButtons();
	}

	/*
	 * Called by this.play()
	 */
	private void openVideoPlayer(boolean justOpen) {
		/************ pre-execution ************/
		closeImage();
		closeMusic();
		pauseButton.setVisibility(View.GONE);
		toolbarLayout.setVisibility(View.GONE);
		// A fresh open clears the time labels and buffer bar before the new video's duration is
		// known.
		if (!justOpen) {
			Message msg = new Message();
			msg.what = INIT_DURATION;
			handler.sendMessage(msg);
		}
		/************ execution ************/
		if (isLocalPlayer()) {
			mRCPlayer.mLocalPlayer.playerType = PLAYER_VIDEO;
			// Marking the local player as playing here also makes closeVideo pause rather than
			// drop the player if another item is opened.
			mRCPlayer.mLocalPlayer.isPlaying = true;
			if (mVideoPlayer == null) {
				mVideoPlayer = new VideoPlayer(this);
			}
			videoTitle.setVisibility(View.GONE);
			titleBar.setVisibility(View.INVISIBLE);
			controlBar.setVisibility(View.INVISIBLE);
			volumeButton.setVisibility(View.GONE);
			videoTouchArea.setVisibility(View.VISIBLE);
			FileBean fb = mRCPlayer.mLocalPlayer.playList
					.get(mRCPlayer.mLocalPlayer.selectedPos);
			// justOpen is passed through so a reopen can keep the current file rather than start
			// it again.
			mVideoPlayer.setPlayFile(fb, justOpen);
			videoLayout.setVisibility(View.VISIBLE);
			videoLayout.findViewById(R.id.player_video_thumbnail)
					.setVisibility(View.GONE);
			videoLayout.findViewById(R.id.player_video_view_layout)
					.setVisibility(View.VISIBLE);
		} else {
			// A remote video never plays locally, so a leftover local VideoPlayer is paused or
			// released first.
			if (mVideoPlayer != null) {
				closeVideo();
			}
			TextView videoSutitle = (TextView) videoLayout
					.findViewById(R.id.player_video_subtitle);
			videoSutitle.setVisibility(View.GONE);
			videoLayout.findViewById(R.id.player_video_view_layout)
					.setVisibility(View.GONE);
			DMC dmc = getCurrentDMC();
			dmc.type = CONTROLLER_VIDEO;
			titleBar.setVisibility(View.VISIBLE);
			controlBar.setVisibility(View.VISIBLE);
			videoLayout.setVisibility(View.VISIBLE);
			volumeButton.setVisibility(View.VISIBLE);
			videoTouchArea.setVisibility(View.GONE);
			// Called after videoLayout is visible and the image and music views are closed, so
			// getPlayerType returns CONTROLLER_VIDEO.
			setDuration();
			// Hide Thumbnail
			dmc.thumbnailView = (ImageView) videoLayout
					.findViewById(R.id.player_video_thumbnail);
			dmc.thumbnailView.setVisibility(View.INVISIBLE);
			// Load Thumbnail
			dmc.loadVideoThumbnail();
			// Set Text
			dmc.setVideoTitle(this);
			// The renderer is sent the new video only when it was already playing and this is not
			// a reopen.
			if (dmc.isPlaying && !justOpen) {
				dmc.playToRenderer();
			}
		}
		/************ Post-execution ************/
		switchPlayModeButton();
		fullControlBar();
		mToolBar.initButtons();

	}

	/*
	 * Called by this.openMusicPlayer()
	 */
	public void initMusicPlayerLayout() {
		// Also used by restoreMusicPlayer; the MusicPlayer is kept across calls until closeMusic
		// drops it.
		controlBar.setVisibility(View.VISIBLE);
		fullControlBar();
		if (mMusicPlayer == null) {
			mMusicPlayer = new MusicPlayer(this);
		}
	}

	public void restoreMusicPlayer() {
		// Switches this screen back to the local device and rebuilds the music view from the
		// MusicService's own play list and position, not from the local player.
		deviceID = mRCPlayer.mLocalPlayer.id;
		mRCPlayer.mLocalPlayer.playerType = PLAYER_MUSIC;
		closeImage();
		closeVideo();
		/************ execution ************/
		initMusicPlayerLayout();
		initSeekBar();
		/************ Re-load Playlist ************/
		MusicService ms = mMusicPlayer.getMusicService();
		// The spinner is filled from the service list so its positions match the selectedPos that
		// the service holds.
		setSpinnerList(ms.playList, ms.selectedPos);
		FileBean fb = ms.playList.get(ms.selectedPos);
		/************ Init Lyric ************/
		initLyricView(fb);
		// Visibility
		titleBar.setVisibility(View.INVISIBLE);
		controlBar.setVisibility(View.INVISIBLE);
		musicLayout.setVisibility(View.VISIBLE);
		musicTouchArea.setVisibility(View.VISIBLE);
		volumeButton.setVisibility(View.GONE);
		// The play icon is chosen after syncStatus so it reflects the service's current state.
		mMusicPlayer.syncStatus();
		if (mMusicPlayer.isPlaying()) {
			playButton.setImageResource(R.drawable.ic_player_pause);
		} else {
			playButton.setImageResource(R.drawable.ic_player_play);
		}
		pauseButton.setVisibility(View.GONE);
		switchPlayModeButton();
		mToolBar.initButtons();
		// Lyrics are started even if paused; their task follows the shared seek bar set in
		// initLyricView.
		mLyricFunction.startLyricTask();
	}

	/*
	 * Called by this.play()
	 */
	public void closeImage() {
		if (mImageView != null) {
			mImageView.setVisibility(View.GONE);
			// Clearing the field matters because getPlayerType treats a non-null mImageView as the
			// image player being open.
			mImageView = null;// Important
		}
	}

	/*
	 * Called by this.play()
	 */
	public void closeMusic() {
		// Hiding musicLayout is what makes getPlayerType stop reporting music; both the screen's
		// and the service's references to the MusicPlayer are dropped.
		musicLayout.setVisibility(View.GONE);
		if (mMusicPlayer != null) {
			mMusicPlayer = null;// Important
			mRCPlayer.mMusicService.mMusicPlayer = null;// Important
		}
	}

	/*
	 * Called by this.play()
	 */
	public void closeVideo() {
		videoLayout.setVisibility(View.GONE);
		videoTitle.setVisibility(View.GONE);
		if (mVideoPlayer != null) {
			// A stopped, unpaused video player is released; one that is playing or paused is only
			// paused and kept, so it can be resumed later.
			if (!mRCPlayer.mLocalPlayer.isPlaying && !mVideoPlayer.isOnPause) {
				mVideoPlayer = null;// Important
			} else {
				mVideoPlayer.pause();
			}
		}
	}

	/*
	 * Set position on spinner.
	 */
	public void setSpinnerPos(final int pos) {
		// The listener is detached while the selection is set and reattached in a second post
		// queued after it, so a selection made by code is not handled as a user pick that would
		// reload or restart playback.
		playListSpinner.setOnItemSelectedListener(null);
		playListSpinner.post(new Runnable() {
			@Override
			public void run() {
				playListSpinner.setSelection(pos);
				playListSpinner.post(new Runnable() {
					@Override
					public void run() {
						playListSpinner
								.setOnItemSelectedListener(spinnerItemSelectedListener);
					}
				});
			}
		});
	}

	/*
	 * Called by this.class
	 */
	public void showLoading() {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The spinner takes the play button's place until hideLoading swaps them back,
				// which SET_DURATION does when the item is ready.
				playButton.setVisibility(View.GONE);
				playLoading.setVisibility(View.VISIBLE);
			}
		});
	}

	/*
	 * Called by this.class
	 */
	public void hideLoading() {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playLoading.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/*
	 * Called by this.class
	 */
	public void initLyricView(FileBean fb) {
		// The lyric helper is created once and shared with the tool bar; it reads playback
		// position from mSeekBar.
		if (mLyricFunction == null) {
			mLyricFunction = new LyricPublicFunction(mRCPlayer);
			mLyricFunction.setSeekBar(mSeekBar);
			mToolBar.mLyricFunction = mLyricFunction;
		}
		// Old lines and the running task are cleared before the new file is set, so lyrics from
		// the previous track cannot scroll on.
		mLyricFunction.clearLyricList();
		mLyricFunction.stopLyricTask();
		mLyricFunction.setFileBean(fb);
		mLyricFunction.initLyric(mLyricView);
	}

	public void startLyric() {
		// Acts only for the local music player; remote lyrics are started and stopped in the DMC
		// branches instead.
		if (getPlayerType() == PLAYER_MUSIC) {
			mLyricFunction.startLyricTask();
		}
	}

	public void stopLyric() {
		if (getPlayerType() == PLAYER_MUSIC) {
			mLyricFunction.stopLyricTask();
		}
	}

	public void initControlBar() {
		// Control Bar
		previousButton = (ImageButton) controlBar
				.findViewById(R.id.player_btn_previous);
		playButton = (ImageButton) controlBar.findViewById(R.id.player_btn_play);
		nextButton = (ImageButton) controlBar.findViewById(R.id.player_btn_next);
		playModeButton = (ImageButton) controlBar
				.findViewById(R.id.player_btn_repeat);
		playLoading = (ProgressBar) controlBar.findViewById(R.id.player_loading);
		volumeButton = (ImageButton) controlBar
				.findViewById(R.id.player_volume_button);
		pauseButton = (ImageButton) controlBar.findViewById(R.id.player_btn_pause);
		toolsButton = (ImageButton) controlBar.findViewById(R.id.player_btn_tools);

		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local types toggle their players directly; every remote type goes through
				// playToHandler.
				switch (getPlayerType()) {
				case PLAYER_IMAGE:
					if (!mRCPlayer.mLocalPlayer.isPlaying) {
						SharedPreferences shprefs = mRCPlayer.getSharedPreferences(
								AppConfig.PREFERENCE_NAME, Context.MODE_PRIVATE);
						// Default: 5 second
						switchInterval = shprefs.getInt(
								mRCPlayer.getString(R.string.KEY_Image_Switch_Interval),
								5);
						playButton.setImageResource(R.drawable.ic_player_pause);
						mRCPlayer.mLocalPlayer.isPlaying = true;
						// The saved interval is read in seconds and scheduled in milliseconds, so
						// a setting of 8 posts the first page change 8000 ms later.
						handler.postDelayed(photoRunnable, switchInterval * 1000);
					} else {
						playButton.setImageResource(R.drawable.ic_player_play);
						mRCPlayer.mLocalPlayer.isPlaying = false;
						handler.removeCallbacks(photoRunnable);
					}
					break;
				case PLAYER_MUSIC:
					// The MusicPlayer is expected to set the play icon itself, since this branch
					// does not touch it.
					if (!mMusicPlayer.isPlaying()) {
						mMusicPlayer.play();
					} else {
						mMusicPlayer.pause();
					}
					break;
				case PLAYER_VIDEO:
					// The local player's playing flag decides whether this press resumes or pauses
					// the video.
					if (!mRCPlayer.mLocalPlayer.isPlaying) {
						playButton.setImageResource(R.drawable.ic_player_pause);
						mVideoPlayer.play();
					} else {
						playButton.setImageResource(R.drawable.ic_player_play);
						mVideoPlayer.pause();
					}
					break;
				case CONTROLLER_IMAGE:
					playToHandler();
					break;
				case CONTROLLER_MUSIC:
					playToHandler();
					break;
				case CONTROLLER_VIDEO:
					playToHandler();
					break;
				}
				// Any press restarts the five-second fade timer, which only applies to local
				// video.
				autoFadeOut();
			}
		});

		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a remote slideshow uses this button; it stops or restarts the DMC's picture
				// timer without stopping the renderer.
				if (getPlayerType() == CONTROLLER_IMAGE) {
					DMC dmc = getCurrentDMC();
					if (!dmc.isPause) {
						dmc.isPause = true;
						dmc.stopPhotoRunnable();
						pauseButton.setImageResource(R.drawable.ic_player_play);
					} else {
						dmc.isPause = false;
						dmc.startPhotoRunnable();
						pauseButton.setImageResource(R.drawable.ic_player_pause);
					}
				}
			}
		});

		previousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local music delegates entirely to MusicPlayer; local video also syncs the
				// spinner, because VideoPlayer updates selectedPos.
				if (isLocalPlayer() == true) {
					switch (getPlayerType()) {
					case PLAYER_MUSIC:
						mMusicPlayer.previous();
						break;
					case PLAYER_VIDEO:
						mVideoPlayer.previous();
						setSpinnerPos(mRCPlayer.mLocalPlayer.selectedPos);
						autoFadeOut();
						break;
					}
				} else {
					DMC dmc = getCurrentDMC();
					// The DMC moves its own selectedPos, so the spinner is synced after the move.
					dmc.positionHandler(DMC.GO_PREVIOUS);
					setSpinnerPos(dmc.selectedPos);
					// Init Lyric View
					if (getPlayerType() == PlayerInterface.CONTROLLER_MUSIC) {
						// The lyric view is rebuilt for the new track and runs only while the
						// renderer plays.
						FileBean fb = dmc.playList.get(dmc.selectedPos);
						initLyricView(fb);
						if (dmc.isPlaying) {
							mLyricFunction.startLyricTask();
						} else {
							mLyricFunction.stopLyricTask();
						}
					}
				}
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLocalPlayer() == true) {
					switch (getPlayerType()) {
					case PLAYER_MUSIC:
						mMusicPlayer.next();
						break;
					case PLAYER_VIDEO:
						mVideoPlayer.next();
						setSpinnerPos(mRCPlayer.mLocalPlayer.selectedPos);
						autoFadeOut();
						break;
					}
				} else {
					DMC dmc = getCurrentDMC();
					dmc.positionHandler(DMC.GO_NEXT);
					setSpinnerPos(dmc.selectedPos);
					// Init Lyric View
					if (getPlayerType() == PlayerInterface.CONTROLLER_MUSIC) {
						FileBean fb = dmc.playList.get(dmc.selectedPos);
						initLyricView(fb);
						if (dmc.isPlaying) {
							mLyricFunction.startLyricTask();
						} else {
							mLyricFunction.stopLyricTask();
						}
					}
				}
			}
		});

		playModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current mode is read from whichever object owns it for this player type, and
				// the icon shows the mode that follows.
				int playMode = getPlayMode();
				switch (playMode) {
				case REPEAT_NONE:
					playModeButton.setImageResource(R.drawable.ic_player_repeat_on);
					setPlayMode(REPEAT_ALL);
					break;
				case REPEAT_ALL:
					playModeButton.setImageResource(R.drawable.ic_player_repeat_one);
					setPlayMode(REPEAT_ONE);
					break;
				case REPEAT_ONE:
					playModeButton.setImageResource(R.drawable.ic_player_shuffle);
					setPlayMode(SHUFFLE);
					break;
				case SHUFFLE:
					playModeButton.setImageResource(R.drawable.ic_player_repeat);
					setPlayMode(REPEAT_NONE);
					break;
				}
				autoFadeOut();
			}
		});

		volumeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each show schedules volumeRunnable to hide the panel after three seconds, though
				// it only hides it for a remote renderer.
				if (mVolumeLayout.getVisibility() == View.VISIBLE) {
					Animation fadeOut = AnimationUtils.loadAnimation(mRCPlayer,
							R.anim.fade_out);
					mVolumeLayout.setAnimation(fadeOut);
					mVolumeLayout.setVisibility(View.GONE);
				} else {
					Animation fadeIn = AnimationUtils.loadAnimation(mRCPlayer,
							R.anim.fade_in);
					mVolumeLayout.setAnimation(fadeIn);
					mVolumeLayout.setVisibility(View.VISIBLE);
					handler.postDelayed(volumeRunnable, 3000);
				}
			}
		});

		toolsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the tool bar; hideTitleBar also closes it.
				if (isToolBarShown) {
					hideToolBar();
				} else {
					showToolBar();
				}
			}
		});
	}

	public int getPlayerType() {
		// Order of checks gives the image pager priority over the music and video layouts, so
		// callers must close the other views before showing a new one.
		if (mImageView != null)
			return (isLocalPlayer() ? PLAYER_IMAGE : CONTROLLER_IMAGE);
		else if (musicLayout.getVisibility() != View.GONE)
			return (isLocalPlayer() ? PLAYER_MUSIC : CONTROLLER_MUSIC);
		else if (videoLayout.getVisibility() != View.GONE)
			return (isLocalPlayer() ? PLAYER_VIDEO : CONTROLLER_VIDEO);
		// 0 matches no constant, so every switch on the player type falls through and does
		// nothing.
		return 0;
	}

	public int getPlayMode() {
		int playMode;
		if (isLocalPlayer()) {
			// Local music keeps its mode in the MusicService; other local types use the local
			// player's field.
			if (getPlayerType() != PlayerInterface.PLAYER_MUSIC) {
				playMode = mRCPlayer.mLocalPlayer.playMode;
			} else {
				playMode = mRCPlayer.mMusicService.playMode;
			}
		} else {
			playMode = getCurrentDMC().playMode;
		}
		return playMode;
	}

	/*
	 * Called by PlayerInterface.class only
	 */
	private void setPlayMode(int playMode) {
		// Local writes always go to the local player and also go to the service for music, keeping
		// the two in step with getPlayMode.
		if (isLocalPlayer()) {
			mRCPlayer.mLocalPlayer.playMode = playMode;
			if (getPlayerType() == PlayerInterface.PLAYER_MUSIC) {
				mMusicPlayer.getMusicService().playMode = playMode;
			}
		} else {
			getCurrentDMC().playMode = playMode;
		}
	}

	public void setControlBarEnabled(boolean isEnable) {
		previousButton.setEnabled(isEnable);
		playButton.setEnabled(isEnable);
		nextButton.setEnabled(isEnable);
		playModeButton.setEnabled(isEnable);
	}

	public void resetPlayingStatus() {
		// Resets the bar and icon, then reloads the duration for the current type.
		mSeekBar.setProgress(0);
		playButton.setImageResource(R.drawable.ic_player_play);
		setDuration();
	}

	public void resetSeekBar() {
		// Sends RESET_SEEKBAR from a short-lived thread; the handler runs the reset on its own
		// thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = RESET_SEEKBAR;
				handler.sendMessage(msg);
			}
		});
		t.start();
	}

	public void setDuration() {
		// For a type with no case, such as images, duration keeps its previous value.
		switch (getPlayerType()) {
		case PLAYER_MUSIC:
			duration = mMusicPlayer.getMusicService().getDuration();
			break;
		case PLAYER_VIDEO:
			duration = mVideoPlayer.getDuration();
			break;
		case CONTROLLER_MUSIC:
			DMC dmc = getCurrentDMC();
			// A stopped renderer is asked for the length with getDurarion(), while a playing one
			// uses the length the DMC already holds.
			if (!dmc.isPlaying) {
				duration = dmc.getDurarion();
			} else {
				duration = dmc.duration;
			}
			break;
		case CONTROLLER_VIDEO:
			duration = getCurrentDMC().getDurarion();
			break;
		}
		// -1 marks an unknown length; the field keeps it, but no SET_DURATION message is sent.
		if (duration != -1) {
			setDuration(duration);
		}
	}

	public void setDuration(int duration) {
		Message msg = new Message();
		msg.what = SET_DURATION;
		msg.arg1 = duration;
		handler.sendMessage(msg);
	}

	/*
	 * Called by this.class
	 */
	private void setSeekBar() {
		// Called every second by seekBarRunnable for local playback only; positions past the known
		// duration are ignored.
		int position = 0;
		switch (getPlayerType()) {
		case PLAYER_MUSIC:
			if (mMusicPlayer.getMusicService().mMediaPlayer != null) {
				position = mMusicPlayer.getMusicService().mMediaPlayer
						.getCurrentPosition();
				if (mSeekBar != null && duration > 0 && position <= duration) {
					mSeekBar.setProgress(position);
				}
			}
			break;
		case PLAYER_VIDEO:
			position = mVideoPlayer.getPosition();
			if (mSeekBar != null && duration > 0 && position <= duration) {
				mSeekBar.setProgress(position);
			}
			break;
		}
		// Zero leaves the label unchanged, including for remote types where position stays 0.
		if (position <= duration && position > 0) {
			mCurrentTime.setText(MediaUtils.getTimeText(position));
		}
	}

	/**
	 * Unlike the private overload, this takes a position from the caller and sets progress without
	 * checking it against duration.
	 */
	public void setSeekBar(int position) {
		mSeekBar.setProgress(position);
		if (position <= duration && position > 0) {
			mCurrentTime.setText(MediaUtils.getTimeText(position));
		}
	}

	/*
	 * init SeekBar
	 */
	private void initSeekBar() {
		/************************* Seek Bar *************************/
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			/*
			 * When user is tracking the seek bar, seek and display the play time
			 */
			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				// Only user drags seek; progress set by code does not call back into seekTo.
				if (fromUser) {
					seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The updater is stopped while dragging so the thumb is not pulled back to the
				// playing position.
				stopSeekBar();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				/************ Exe Seek Bar ************/
				if (isLocalPlayer() == true) {
					// Local seeks already happened during the drag, so only the updater restarts;
					// a remote renderer gets one seek when the touch ends.
					startSeekBar();
				} else {
					seekController(seekBar);
				}
			}
		});
	}

	/*
	 * Play Photo Function
	 */
	private final Runnable photoRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs once per post and does not reschedule itself; moving the pager triggers
			// onPageSelected, which posts it again once the new image has loaded.
			if (mImageView != null) {
				LocalPlayer lp = mRCPlayer.mLocalPlayer;
				if (lp.isPlaying) {
					// Always uses REPEAT_ALL to pick the next index, whatever play mode is set.
					lp.selectedPos = PlayerUtils.getPosition(
							PlayerInterface.PLAYER_IMAGE, lp.playList.size(),
							lp.selectedPos, PlayerInterface.REPEAT_ALL);
					mImageView.setCurrentItem(lp.selectedPos);
				}
			}
		}
	};

	/*
	 * Start Photo Runnable.
	 */
	public void startPhotoRunnable() {
		if (isLocalPlayer()) {
			// Removing first means repeated calls leave a single pending change, not one per call.
			handler.removeCallbacks(photoRunnable);
			handler.postDelayed(photoRunnable, switchInterval * 1000);
		} else {
			getCurrentDMC().startPhotoRunnable();
		}
	}

	/*
	 * Stop Photo Runnable.
	 */
	public void stopPhotoRunnable() {
		if (isLocalPlayer()) {
			handler.removeCallbacks(photoRunnable);
		} else {
			getCurrentDMC().stopPhotoRunnable();
		}
	}

	/*
	 * Illustrate: Reset & stop Photo Runnable, important function. Only for local
	 * photo player.
	 */
	public void stopLocalPhotoRunnable() {
		// Unlike stopPhotoRunnable this ignores isLocalPlayer and never touches the DMC.
		handler.removeCallbacks(photoRunnable);
	}

	/*
	 * start & stop seek bar runnable.
	 */
	public void startSeekBar() {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted with no delay; the runnable then repeats itself each second until
				// stopSeekBar removes it.
				if (isLocalPlayer()) {
					handler.post(seekBarRunnable);
				} else {
					getCurrentDMC().startSeek();
				}
			}
		});
	}

	public void stopSeekBar() {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isLocalPlayer()) {
					handler.removeCallbacks(seekBarRunnable);
				} else {
					getCurrentDMC().stopSeek();
				}
			}
		});
	}

	private final Runnable volumeRunnable = new Runnable() {
		@Override
		public void run() {
			// Hides the panel only for a remote renderer, the only case where it is used.
			if (!isLocalPlayer()
					&& mVolumeLayout.getVisibility() == View.VISIBLE) {
				Animation fadeOut = AnimationUtils.loadAnimation(mRCPlayer,
						R.anim.fade_out);
				mVolumeLayout.setAnimation(fadeOut);
				mVolumeLayout.setVisibility(View.GONE);
			}
		}
	};

	/*
	 * Seek bar Runnable Function only for local player. This runnable will start
	 * automatically after call handler.post(runnable).
	 */
	private final Runnable seekBarRunnable = new Runnable() {
		public void run() {
			// Errors from a missing or released player are caught so the loop keeps rescheduling.
			try {
				setSeekBar();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Keeps polling every 1000 ms until stopSeekBar removes the pending post.
			handler.postDelayed(seekBarRunnable, 1000);
		}
	};

	/*
	 * switch playMode button
	 */
	private void switchPlayModeButton() {
		// Sets the icon for the stored mode without changing it, unlike the button's click
		// handler.
		int playMode = getPlayMode();
		switch (playMode) {
		case REPEAT_NONE:
			playModeButton.setImageResource(R.drawable.ic_player_repeat);
			break;
		case REPEAT_ALL:
			playModeButton.setImageResource(R.drawable.ic_player_repeat_on);
			break;
		case REPEAT_ONE:
			playModeButton.setImageResource(R.drawable.ic_player_repeat_one);
			break;
		case SHUFFLE:
			playModeButton.setImageResource(R.drawable.ic_player_shuffle);
			break;
		}
	}

	private void autoFadeOut() {
		if (getPlayerType() == PLAYER_VIDEO) {
			// Any earlier FADE_OUT is removed first, so the bars hide five seconds after the last
			// action rather than the first.
			handler.removeMessages(FADE_OUT);
			Message msg = handler.obtainMessage(FADE_OUT);
			handler.sendMessageDelayed(msg, 5000);
		}
	}

	public boolean isLocalPlayer() {
		// deviceID is set to the local id at construction and by restoreMusicPlayer; any other
		// value means a remote renderer.
		return deviceID.equals(mRCPlayer.mLocalPlayer.id);
	}

	/*
	 * Called by this.class
	 */
	private void simpleControlBar() {
		// Images have no seek or track controls, so only the play and pause buttons remain.
		playModeButton.setVisibility(View.GONE);
		seekbarLayout.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		previousButton.setVisibility(View.GONE);
	}

	/*
	 * Called by this.class
	 */
	private void fullControlBar() {
		playModeButton.setVisibility(View.VISIBLE);
		seekbarLayout.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		previousButton.setVisibility(View.VISIBLE);
	}

	/*
	 * Switch Player Button
	 */
	public void switchPlayButton(final boolean isPlaying) {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A local player shows pause while playing; a remote one shows stop, as its press
				// stops the renderer.
				if (isPlaying) {
					if (isLocalPlayer()) {
						playButton.setImageResource(R.drawable.ic_player_pause);
					} else {
						playButton.setImageResource(R.drawable.ic_player_stop);
					}
				} else {
					playButton.setImageResource(R.drawable.ic_player_play);
				}
				// The now-playing button is refreshed only for local music.
				if (getPlayerType() == PLAYER_MUSIC) {
					mRCPlayer.setNowPlayingButton();
				}
			}
		});
	}

	/*
	 * Called by this.class
	 */
	public void setMusicInfoVisibility(final int visibility) {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation anim;
				// The animation matches the direction, fading in when shown and out when hidden or
				// removed.
				if (visibility == View.VISIBLE) {
					anim = AnimationUtils.loadAnimation(mRCPlayer, R.anim.fade_in);
				} else {
					anim = AnimationUtils
							.loadAnimation(mRCPlayer, R.anim.fade_out);
				}
				musicInfoLayout.setAnimation(anim);
				musicInfoLayout.setVisibility(visibility);
			}
		});
	}

	/*
	 * After clicking play button, send action to stop or play the renderer.
	 * Called by PlayerInterface
	 */
	public void playToHandler() {
		DMC dmc = getCurrentDMC();
		// The DMC's playing flag decides whether this press starts or stops the renderer, and
		// image and music views update their extras to match.
		if (!dmc.isPlaying) {
			dmc.playToRenderer();
			playButton.setImageResource(R.drawable.ic_player_stop);
			switch (getPlayerType()) {
			case CONTROLLER_IMAGE:
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.ic_player_pause);
				break;
			case CONTROLLER_MUSIC:
				mLyricFunction.startLyricTask();
				break;
			}
		} else {
			dmc.stopRenderer();
			playButton.setImageResource(R.drawable.ic_player_play);
			switch (getPlayerType()) {
			case CONTROLLER_IMAGE:
				pauseButton.setVisibility(View.GONE);
				break;
			case CONTROLLER_MUSIC:
				mLyricFunction.stopLyricTask();
				break;
			}
			// The flag is cleared here after stopRenderer, so the next press starts the renderer
			// again.
			dmc.isPlaying = false;
		}
	}

	/*
	 * Set process
	 */
	public void setSeekProcess(final int process) {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isLocalPlayer() == true) {
					stopSeekBar();
					// The reported position is in seconds and shifted back by one before scaling,
					// so 31 becomes progress 30000.
					int pro = process - 1;
					if (mSeekBar != null && duration > 0 && pro <= duration) {
						mSeekBar.setProgress(pro * 1000);
					}
					startSeekBar();
				} else {
					DMC dmc = getCurrentDMC();
					dmc.stopSeek();
					int pro = process - 1;
					// The renderer's own elapsed time is kept in seconds in the DMC so its seek
					// updater resumes from there.
					dmc.playingTime = pro;
					if (mSeekBar != null && dmc.duration > 0 && pro <= dmc.duration) {
						mSeekBar.setProgress(pro * 1000);
					}
					dmc.startSeek();
				}
			}
		});
	}

	/*
	 * Set Seek bar buffer progress
	 */
	public void setSeekBarBuffer(final int percent) {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isLocalPlayer()) {
					// Float division keeps small percentages from rounding to 0; with a max of
					// 240000 and 25 percent, secondary progress is 60000.
					int process = (int) (mSeekBar.getMax() * (percent / 100f));
					mSeekBar.setSecondaryProgress(process);
				}
			}
		});
	}

	/*
	 * Called by this.class
	 */
	public DMC getCurrentDMC() {
		// Looks up the renderer by deviceID; for the local id the result depends on PlayerUtils.
		return mRCPlayer.mPlayerUtils.getDMC(deviceID);
	}

	public FileBean getCurrentFileBean() {
		FileBean bean;
		if (isLocalPlayer()) {
			// Local music takes the file from the MusicPlayer, whose position can differ from the
			// local player's selectedPos.
			if (getPlayerType() == PlayerInterface.PLAYER_MUSIC) {
				bean = mMusicPlayer.getFileBean();
			} else {
				bean = mRCPlayer.mLocalPlayer.playList.get(mRCPlayer.mLocalPlayer.selectedPos);
			}
		} else {
			DMC dmc = getCurrentDMC();
			bean = dmc.playList.get(dmc.selectedPos);
		}
		return bean;
	}

	/*
	 * Seek music progress bar for renderer, change after tracking touch
	 */
	private void seekController(SeekBar seekBar) {
		DMC dmc = getCurrentDMC();
		// The seek updater is stopped and the spinner shown until the renderer reports back;
		// SET_DURATION hides the spinner again.
		stopSeekBar();
		showLoading();
		// Progress is in milliseconds and the seek action takes whole seconds, so 95400 becomes
		// 95.
		int progress = seekBar.getProgress() / 1000;
		ActionSeek as = new ActionSeek(dmc.getDevice(), mRCPlayer.getPlayerInterface());
		as.invoke(progress);
	}

	public void setMusicThumbnailAlpha(float alpha) {
		if (mMusicPlayer != null) {
			mMusicPlayer.setThumbnailAlpha(alpha);
		}
	}

	/*
	 * 
	 * @param isInvokeVolume Set renderer volume, determine if invoke volume
	 */
	public void setRendererVolume(final boolean isInvokeVolume) {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DMC dmc = getCurrentDMC();
				// Runs on the UI thread; with isInvokeVolume false it only updates the slider and
				// label from the DMC's stored volume.
				mVolumeSeekBar.setProgress(dmc.volume);
				mVolumeText.setText(String.valueOf(dmc.volume));
				if (isInvokeVolume) {
					dmc.setVolume(dmc.volume);
				}
			}
		});
	}

	/*
	 * Stop the local player and close the player interface
	 */
	public void stopRendererPlay() {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Local music also closes the now-playing entry; for other types only the screen
				// closes.
				switch (getPlayerType()) {
				case PLAYER_MUSIC:
					mMusicPlayer.stop();
					mRCPlayer.closeNowPlaying();
					break;
				case PLAYER_VIDEO:
					mVideoPlayer.stop();
					break;
				}
				mRCPlayer.closePlayerInterface();
			}
		});
	}

	public void seekTo(int progress) {
		switch (getPlayerType()) {
		case PLAYER_MUSIC:
			// Local music seeks only while the service holds a MediaPlayer; remote types leave the
			// label to be updated without a seek.
			if (mMusicPlayer.getMusicService().mMediaPlayer != null) {
				mMusicPlayer.getMusicService().mMediaPlayer.seekTo(progress);
			}
			break;
		case PLAYER_VIDEO:
			mVideoPlayer.seekTo(progress);
			break;
		}
		// The time label follows the drag for every type, giving feedback even before a remote
		// seek is sent.
		if (mCurrentTime != null) {
			mCurrentTime.setText(MediaUtils.getTimeText(progress));
			mCurrentTime.invalidate();
		}
	}

	/*
	 * Play list spinner selection listener
	 */
	private OnItemSelectedListener spinnerItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
			int playerType = getPlayerType();
			// Reached only for user choices, since setSpinnerPos detaches this listener while it
			// selects from code.
			if (isLocalPlayer() == true) {
				switch (playerType) {
				case PLAYER_IMAGE:
					mImageView.setCurrentItem(pos);
					mRCPlayer.mLocalPlayer.selectedPos = pos;
					break;
				case PLAYER_MUSIC:
					// Picking the track already loaded does nothing, so the song is not restarted.
					if (pos != mMusicPlayer.getMusicService().selectedPos) {
						mRCPlayer.mLocalPlayer.selectedPos = pos;
						mMusicPlayer.getMusicService().selectedPos = pos;
						mMusicPlayer.changeMusic();
						initLyricView(mMusicPlayer.getFileBean());
						mMusicPlayer.getMusicService().setMusic();
					}
					break;
				case PLAYER_VIDEO:
					// Selecting the current video does nothing; a different one is loaded with
					// justOpen false so it starts from the beginning.
					if (pos != mRCPlayer.mLocalPlayer.selectedPos) {
						mRCPlayer.mLocalPlayer.selectedPos = pos;
						FileBean fb = mRCPlayer.mLocalPlayer.playList
								.get(mRCPlayer.mLocalPlayer.selectedPos);
						mVideoPlayer.setPlayFile(fb, false);
					}
					break;
				}
			} else {
				DMC dmc = getCurrentDMC();
				// A playing renderer is stopped before the position changes and started again
				// after the views refresh, so it switches to the new item.
				boolean isPlaying = dmc.isPlaying;
				if (isPlaying) {
					dmc.stopRenderer();
				}
				dmc.selectedPos = pos;
				switch (playerType) {
				case CONTROLLER_IMAGE:
					mImageView.setCurrentItem(pos);
					break;
				case CONTROLLER_MUSIC:
					dmc.setMusicInfo();
					dmc.loadMusicThumbnail();
					setDuration();
					break;
				case CONTROLLER_VIDEO:
					dmc.setVideoTitle(mRCPlayer.getPlayerInterface());
					setDuration();
					dmc.loadVideoThumbnail();
					break;
				}
				if (isPlaying) {
					dmc.playToRenderer();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/*
	 * Image ViewAdapter
	 */
	private ImageViewAdapter mImageViewAdapter;

	/*
	 * Image View Page Change Listener
	 */
	private ViewPager.OnPageChangeListener imagePageChange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int scrollState) {
			// If a drag settles back on the same page and its image has loaded, the slideshow timer
			// is restarted, because onPageSelected does not fire in that case.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				int pos;
				switch (getPlayerType()) {
				case PLAYER_IMAGE:
					pos = mRCPlayer.mLocalPlayer.selectedPos;
					if (touchPos == pos
							&& mImageViewAdapter.picList.get(pos).isLoading == false) {
						startPhotoRunnable();
					}
					break;
				case CONTROLLER_IMAGE:
					DMC dmc = getCurrentDMC();
					pos = dmc.selectedPos;
					if (touchPos == pos
							&& mImageViewAdapter.picList.get(pos).isLoading == false
							&& !dmc.isPlaying) {
						dmc.startPhotoRunnable();
					}
					break;
				}
			}
		}

		@Override
		public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
			// Records the page being scrolled so the idle check above can tell whether the drag
			// changed pages.
			touchPos = pos;
		}

		@Override
		public void onPageSelected(int pos) {
			// Keeps the spinner in step with swipes and slideshow moves without firing its
			// listener.
			setSpinnerPos(pos);
			switch (getPlayerType()) {
			case PLAYER_IMAGE:
				mRCPlayer.mLocalPlayer.selectedPos = pos;
				if (mImageViewAdapter.picList.get(pos).isLoading == false) {
					startPhotoRunnable();
				}
				break;
			case CONTROLLER_IMAGE:
				DMC dmc = getCurrentDMC();
				// The slideshow and the play list set selectedPos and push the photo themselves; a
				// swipe has not, and pushes it here.
				boolean swiped = dmc.selectedPos != pos;
				dmc.selectedPos = pos;
				if (swiped && mImageViewAdapter.picList.get(pos).isLoading == false) {
					// The DMC's picture timer starts only when the renderer is not already
					// playing; the picture is then pushed to the renderer.
					if (!dmc.isPlaying) {
						dmc.startPhotoRunnable();
					}
					dmc.playToRenderer();
				}
				break;
			}
		}
	};

	/*
	 * Screen Gesture Listener
	 */
	private class PlayerGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown is what lets the detector receive the rest of the
			// gesture, and it also clears leftover swipe distance.
			mDelta = 0;
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Showing the bars also arms the five-second fade for local video; a second tap hides
			// them at once.
			if (!isTitleBarShown) {
				showTitleBar();
				autoFadeOut();
			} else {
				hideTitleBar();
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (isLocalPlayer()) {
				// A step is taken once the built-up distance reaches one volume index; the scroll
				// that crosses the threshold only adds to it, and the next scroll applies the step
				// and resets.
				if (Math.abs(mDelta) >= 1) {
					if (mDelta >= 1) {
						// FLAG_SHOW_UI makes the system volume panel appear with each step.
						mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					} else {
						mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					}
					mDelta = 0;
				} else {
					if (getPlayerType() == PlayerInterface.PLAYER_MUSIC) {
						// Upward drags give positive distanceY and raise volume; with maxVolume
						// 15, height 600 and a 20-pixel scroll, music adds 20*15/600*2 = 1.0 while
						// video adds 0.5, so music needs half the drag.
						mDelta += distanceY * maxVolume / musicTouchArea.getHeight() * 2;
					}
					if (getPlayerType() == PlayerInterface.PLAYER_VIDEO) {
						mDelta += distanceY * maxVolume / videoTouchArea.getHeight();
					}
				}
			}
			return false;
		}
	}
}
