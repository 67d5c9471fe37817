/*
 * Main activity of the player. It starts an HTTP service, sets up preferences, image loaders, the
 * file browser, the player view and a left/right sliding menu that holds the source and output
 * device lists, then binds a music service and a UPnP service. Once the UPnP service is bound, a
 * registry listener and UPnP searches fill the server and renderer lists, and Wi-Fi broadcasts
 * schedule rescans through a handler. openPlayerInterface and closePlayerInterface switch between
 * the main layout and the player layout, and currentStatus records which one is showing for the
 * Back key. Facebook and Dropbox logins finish through onActivityResult and onResume.
 */
package com.torbedex.rcplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.client2.android.AndroidAuthSession;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.torbedex.dropbox.DropboxHandler;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.bean.PagerImageLoader;
import com.torbedex.rcplayer.devlist.FacebookMediaSource;
import com.torbedex.rcplayer.devlist.OutputDevice;
import com.torbedex.rcplayer.devlist.SourceDevice;
import com.torbedex.rcplayer.dmr.MediaRenderer;
import com.torbedex.rcplayer.localplayer.LocalPlayer;
import com.torbedex.rcplayer.localplayer.MusicService;
import com.torbedex.rcplayer.preference.PreferencesPage;
import com.torbedex.rcplayer.preference.UserPreference;
import com.torbedex.rcplayer.share.DropboxFileShare;
import com.torbedex.rcplayer.share.FacebookFileShare;
import com.torbedex.rcplayer.upnp.BrowseRegistryListener;
import com.torbedex.rcplayer.upnp.PegaAndroidUpnpService;
import com.torbedex.rcplayer.utils.MediaUtils;
import com.torbedex.rcplayer.utils.PegaImageLoader;
import com.torbedex.rcplayer.utils.PlayerUtils;
import com.torbedex.smb.SambaProfile;
import com.torbedex.smb.Streamer;
import com.torbedex.webserver.HTTPService;
import com.torbedex.webserver.UrlMappingUtil;
import com.torbedex.webserver.WebServerStates;
import com.torbedex.webserver.WebUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.UDADeviceTypeHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDADeviceType;

public class RCPlayer extends Activity {
	
	/**
	 * The two values of currentStatus: openPlayerInterface sets PLAYER, closePlayerInterface sets
	 * FILE_BROWSER, and onBackPressed switches on it.
	 */
	public final static int FILE_BROWSER = 0, PLAYER = 1;
	public int currentStatus = FILE_BROWSER;
	public SlidingMenu mSlidingMenu;
	/**
	 * Static, so it outlives this activity instance. It is set in
	 * upnpServiceConnection.onServiceConnected and cleared on disconnect, and refreshDMS and
	 * refreshDMR do nothing while it is null.
	 */
	public static AndroidUpnpService upnpService;
	/**
	 * Set by mFacebookStatusCallback: true when the session opens, false when it closes.
	 */
	public static boolean isFacebookLogon = false;
	/**
	 * Set to true in onResume only, after a Dropbox authentication finishes successfully.
	 */
	public static boolean isDropboxLogon = false;
	public String ipAddress;
	
	// Wifi Manager
	private BroadcastReceiver wifiReceiver;
	/**
	 * Last seen value of the show-hidden-files preference. onPause stores it, and onResume
	 * compares the current preference with it to decide whether the SD card folder must be
	 * reloaded.
	 */
	private boolean isShowHiddenFile = false;
	/**
	 * Counts every Wi-Fi broadcast the receiver gets. NETWORK_STATE_CHANGED_ACTION is a sticky
	 * broadcast, so registering delivers the current state at once, and a count of 0 marks that
	 * delivery.
	 */
	private int wifiStateCount = 0;
	
	// UI
	private LinearLayout mainLayout, playerLayout;
	private LinearLayout nowPlayingLayout, loadingProgressBar;
	private ImageView nowPlayingThumbnail;
	private TextView nowPlayingArtist, nowPlayingTitle;
	private ImageButton nowPlayingPlayButton;
	private ActionBar mActionBar;
	private Dialog aboutDialog;
	
	public UserPreference mUserPreference;
	
	// Local player
	public MusicService mMusicService;
	public LocalPlayer mLocalPlayer;
	private Intent playMusicIntent;
	
	// UPNP
	private BrowseRegistryListener registryListener;
	/**
	 * Non-null only when the DMR preference was on at connect time. stopUpnpService uses it to
	 * decide whether a renderer must be removed from the registry.
	 */
	private LocalDevice deviceRenderer;
	
	// Handlers
	public PegaImageLoader pegaImageLoader;
	public PlayerUtils mPlayerUtils;
	
	/**
	 * Message codes for handler. showLoading and showFileBrowser send them so that any thread can
	 * switch between the loading view and the file browser.
	 */
	private final int SHOW_LOADING = 1;
    private final int SHOW_FILE_BROWSER = 2;
	
	// Opened from an external intent
	private boolean fromIntent = false;
	private FileBean intentFileBean;
	
	public Streamer sambaStreamer = Streamer.getInstance();
	
	// Class
	private SourceDevice mSourceDevice;
	private OutputDevice mOutputDevice;
	private FileBrowser mFileBrowser;
	private PlayerInterface mPlayerInterface;
	
	// Share
	public FacebookFileShare mFacebookFileShare;
	public DropboxFileShare mDropboxFileShare;
	public DropboxHandler mDropboxHandler;
	
	// Facebook
	private UiLifecycleHelper uiHelper;
	
	// Facebook DMS
	public FacebookMediaSource mFacebookMediaSource;
	
	// Dropbox DMS
	public boolean isLoadDropboxList = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result to the active Facebook session, so a login flow started by
		// the Facebook SDK can complete.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// startWebServer first stops any instance that WebServerStates marks as started.
		// getScreenSize fills AppConfig before any view is built.
		startWebServer();
		getScreenSize();
		
		pegaImageLoader = new PegaImageLoader(this);
		mUserPreference = new UserPreference(this);
		// The database must be initialised before any preference is read, such as isShowHiddenFile
		// below.
		mUserPreference.initDB();
		
		mPlayerUtils = new PlayerUtils();
				
		SambaProfile.initProfileDB();
		ipAddress = WebUtility.getIPAddress();
		
		// UI
		setContentView(R.layout.main);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		playerLayout = (LinearLayout) findViewById(R.id.player_layout);
		mFileBrowser = (FileBrowser) findViewById(R.id.file_browser);
		// The FileBrowser comes from the inflated layout, so setContentView must run before this
		// call.
		mFileBrowser.initData(this);
		loadingProgressBar = (LinearLayout) findViewById(R.id.loading_progress_bar_view);
		
		nowPlayingLayout = (LinearLayout) findViewById(R.id.now_playing_layout);
		nowPlayingThumbnail = (ImageView) nowPlayingLayout.findViewById(R.id.now_playing_thumbnail);
		nowPlayingArtist = (TextView) nowPlayingLayout.findViewById(R.id.now_playing_music_artist);
		nowPlayingTitle = (TextView) nowPlayingLayout.findViewById(R.id.now_playing_music_title);
		nowPlayingPlayButton = (ImageButton) nowPlayingLayout.findViewById(R.id.now_playing_play_button);
		
		// These objects are created before the init calls below: bindServices' connection uses
		// registryListener, and initSlidingMenu installs mSourceDevice and mOutputDevice as the
		// two menus.
		registryListener = new BrowseRegistryListener(this);
		mSourceDevice = new SourceDevice(this);
		mOutputDevice = new OutputDevice(this);
		mPlayerInterface = new PlayerInterface(this, playerLayout);
		
		mActionBar = getActionBar();
		
		isShowHiddenFile = mUserPreference.isShowHiddenFile();
				
		// initLocalPlayer must run before bindServices, because musicServiceConnection hands
		// mLocalPlayer to the service when it connects.
		initLocalPlayer();
		initSlidingMenu();
		bindServices();
		initClickEvent();
		initWifiReceiver();
		initAboutDialog();
		
		// Share
		// Facebook
		uiHelper = new UiLifecycleHelper(this, mFacebookStatusCallback);
	    uiHelper.onCreate(savedInstanceState);
	    
	    // Dropbox
	    initDropbox();
		
		Intent caller = getIntent();
		if(caller.getData() != null) {
			fromIntent = true;
			
			File f;
			if(caller.getScheme().equals("content")) {
				String path = MediaUtils.getFilePathFromContentUri(caller.getData(), getContentResolver());				
				// a URI that names no file opens nothing
				f = path != null ? new File(path) : null;
			} else {
				f = new File(caller.getData().getPath());
			}
			
			intentFileBean = mFileBrowser.genFileBean(f);
			// Beans with mediaType 2 (music) are added and opened once the music service is bound.
			if(intentFileBean != null && intentFileBean.mediaType != FileBean.TYPE_MUSIC) {
				mFileBrowser.fbList.add(intentFileBean);
				mFileBrowser.openPlayer(intentFileBean);
			}
		}
		
		// The first-use note is shown only when the preference reports a first open.
		if(mUserPreference.isFirstOpen()) {
			FirstNote firstNote = new FirstNote(this);
			firstNote.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The music service was also started with startService, so unbinding does not stop it.
		// startForeGround is called first, and only while music is playing.
		if(mMusicService != null && mMusicService.isPlay) {
			mMusicService.startForeGround();
		}
		unbindService(musicServiceConnection);
		unregisterReceiver(wifiReceiver);
		stopWebServer();
		uiHelper.onDestroy();
		pegaImageLoader.stopLoading();
		
		if(PagerImageLoader.getPagerInstance().isInited()) {
			PagerImageLoader.getPagerInstance().stop();
		}
		// When a renderer was registered, this blocks for about three seconds; see
		// stopUpnpService.
		stopUpnpService();
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Player
		switch(mPlayerInterface.getPlayerType()) {
			case PlayerInterface.PLAYER_IMAGE:
				if(mLocalPlayer.isPlaying) {
					mPlayerInterface.stopPhotoRunnable();					
				}
				break;
			case PlayerInterface.PLAYER_MUSIC:
				if(mLocalPlayer.isPlaying) {
					mPlayerInterface.stopLyric();					
				}
				break;
			case PlayerInterface.PLAYER_VIDEO:
				if(mLocalPlayer.isPlaying) {
					mPlayerInterface.mVideoPlayer.pause();					
				}
				mPlayerInterface.mVideoPlayer.isOnPause = true;
				break;
		}
		
		// Music service
		if(mMusicService != null && mMusicService.isPlay) {
			mMusicService.startForeGround();			
		}
		
		isShowHiddenFile = mUserPreference.isShowHiddenFile();
		
		// Facebook
		uiHelper.onPause();
		
		// Pause image loader
		if(pegaImageLoader.getImageLoader().isInited()) {
			pegaImageLoader.getImageLoader().pause();
		}
		
		if(PagerImageLoader.getPagerInstance().isInited()) {
			PagerImageLoader.getPagerInstance().pause();
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		// When the user has toggled show-hidden-files, for example on the PreferencesPage opened
		// from the menu, the current folder is reloaded. This happens only for the SD card source.
		boolean showHidden = mUserPreference.isShowHiddenFile();
		
		if(showHidden != isShowHiddenFile) {
			if(mFileBrowser.sourceType == FileBrowser.SOURCE_SD_CARD) {
				mFileBrowser.loadFolder(mFileBrowser.getCurrentPath());
			}
			
			isShowHiddenFile = showHidden;
		}
		
		// Player
		switch(mPlayerInterface.getPlayerType()) {
			case PlayerInterface.PLAYER_IMAGE:
				if(mLocalPlayer.isPlaying) {
					mPlayerInterface.startPhotoRunnable();					
				}
				break;
			case PlayerInterface.PLAYER_MUSIC:
				if(mLocalPlayer.isPlaying) {
					mPlayerInterface.startLyric();					
				}
				break;
			case PlayerInterface.PLAYER_VIDEO:
				if(mLocalPlayer.isPlaying) {
					mPlayerInterface.mVideoPlayer.play();					
				}
				break;
		}
		
		// Music service		
		if(mMusicService != null) {
			mMusicService.stopForeGround();
			if(mMusicService.isPlay) {
				setNowPlayingThumbnail(mMusicService.thumbnail);
			}
		}
		
		// Resume image loader
		if(pegaImageLoader.getImageLoader().isInited()) {
			pegaImageLoader.getImageLoader().resume();
		}
		
		if(PagerImageLoader.getPagerInstance().isInited()) {
			PagerImageLoader.getPagerInstance().resume();
		}
		
		// Facebook
		uiHelper.onResume();	
		
		// Dropbox
		AndroidAuthSession session = mDropboxHandler.mDropboxAPI.getSession();
	    if(mDropboxHandler.isDoDropboxAuth) {
	    	if (session.authenticationSuccessful()) {
	    		try {
	        		session.finishAuthentication();
					mDropboxHandler.storeAuth(session);
					
					isDropboxLogon = true;
					mDropboxHandler.setLogon();
					
					if(isLoadDropboxList) {
						mSourceDevice.mDropboxMediaSource.loadFolder("/");
			    		isLoadDropboxList = false;
					}
					
					if(mDropboxFileShare != null) {
						mDropboxFileShare.goStep1(mDropboxHandler);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else {
				mSourceDevice.setSelectedItem(1, true);
				showFileBrowser();
			}
	    	
	    	mDropboxHandler.isDoDropboxAuth = false;
	    }
		
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rcplayer, menu);
		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_settings:
				// PreferencesPage			
				Intent intentPreference = new Intent();			
				intentPreference.setClass(this, PreferencesPage.class);
				
				startActivity(intentPreference);
				break;
			case R.id.action_about:
				aboutDialog.show();
				break;
			case R.id.action_exit:
				// startForeGround is called before exitApp, which only shows the confirmation
				// dialog.
				if(mMusicService.isPlay) {
					mMusicService.startForeGround();
				}
				
				exitApp();
				break;
		}
		
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public void onBackPressed() {
		// An open sliding menu is closed first. In the browser, Back at "/" asks to exit and Back
		// elsewhere goes up one folder. In the player, a launch from an intent uses the default
		// Back handling. Otherwise the first Back hides the toolbar, and the next one closes the
		// player, clears the output selection and refreshes the now-playing thumbnail.
		if(!mSlidingMenu.isSecondaryMenuShowing() && !mSlidingMenu.isMenuShowing()) {
			switch(currentStatus) {
				case FILE_BROWSER:
					if (mFileBrowser.getCurrentPath().equals("/")) {
						exitApp();
					} else
						mFileBrowser.goParent();
					break;
				case PLAYER:					
					if(!fromIntent) {
						if(mPlayerInterface.isToolBarShown) {
							mPlayerInterface.hideToolBar();
						} else {
							closePlayerInterface();
							
							mOutputDevice.setSelectedID("");
							
							if(mMusicService != null && mMusicService.isPlay) {
								setNowPlayingThumbnail(mMusicService.thumbnail);
							}

						}
					} else {
						super.onBackPressed();
					}
					break;
			}
		} else {
			mSlidingMenu.showContent();
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// mSlidingMenu already exists here, so initSlidingMenu only reapplies its settings, such
		// as the behind width taken from dimension resources. That resets the touch mode to
		// margin, so a visible player needs touch turned off again.
		initSlidingMenu();
		
		// player interface
		if(playerLayout.getVisibility() == View.VISIBLE) {
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		
		// Rotation swaps the display size, so the AppConfig values are refreshed; a 720x1280
		// portrait screen becomes 1280x720.
		getScreenSize();
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The menu and its two panels are created once, and the mode, touch margin threshold of 100,
	 * shadows, width and 0.35 fade are applied on every call.
	 */
	private void initSlidingMenu() {		
		if(mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			
			mSlidingMenu.setMenu(mSourceDevice);
			mSlidingMenu.setSecondaryMenu(mOutputDevice);
			
			mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		}
		
		mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setTouchmodeMarginThreshold(100);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width);
		
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
	}
	
	private void bindServices() {
		// The static reference may still hold the service from an earlier activity instance.
		// Clearing it makes the waiting thread below wait for this activity's own connection.
		if(upnpService != null)
			upnpService = null;
		
		// The music service is bound and started once per activity instance. Starting it as well
		// keeps it alive when onDestroy unbinds.
		if(playMusicIntent == null) {
			playMusicIntent = new Intent(this, MusicService.class);
			bindService(playMusicIntent, musicServiceConnection, BIND_AUTO_CREATE);
			startService(playMusicIntent);
		}
		
		bindService(
                new Intent(this, PegaAndroidUpnpService.class),
                upnpServiceConnection,
                Context.BIND_AUTO_CREATE
        );
		
		// Both refreshes are no-ops while upnpService is null, and binding is asynchronous, so
		// they run on a separate thread once the service is bound (checked every 500 ms).
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					do Thread.sleep(500); while (upnpService == null);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refreshDMS();
				refreshDMR();
			}
		});
		t.start();
	}
	
	public SlidingMenu getSlidingMenu() {
    	return this.mSlidingMenu;
    }
    
    public SourceDevice getSourceDevice() {
    	return this.mSourceDevice;
    }
    
    public OutputDevice getOutputDevice() {
    	return this.mOutputDevice;
    }
    
    public FileBrowser getFileBrowser() {
    	return this.mFileBrowser;
    }
    
    public PlayerInterface getPlayerInterface() {
    	return this.mPlayerInterface;
    }
	
	private ServiceConnection upnpServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Devices already in the registry are replayed to the listener before it is attached,
			// so devices found before this activity bound are listed too.
			upnpService = (AndroidUpnpService) service;
			
			// Add the devices already in the registry
			for (Device device : upnpService.getRegistry().getDevices()) {
		    	registryListener.deviceAdded(device);
		    }
	
			upnpService.getRegistry().addListener(registryListener);
			// The local renderer is created only when the DMR preference is on, and it is kept in
			// deviceRenderer for removal in stopUpnpService.
			if(mUserPreference.isDmrEnabled()) {
				// Create renderer device
				MediaRenderer mr = new MediaRenderer(RCPlayer.this);
				deviceRenderer = mr.getDevice();
				upnpService.getRegistry().addDevice(deviceRenderer);
			}

		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			upnpService = null;
		}
	};

	private ServiceConnection musicServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			MusicService.MusicBinder mb = (MusicService.MusicBinder)service;
			mMusicService = mb.getService();
			
			// The service plays through the activity's LocalPlayer, which initLocalPlayer creates
			// before binding.
			mMusicService.mLocalPlayer = mLocalPlayer;
			
			// When opened from an intent, music (the one type onCreate leaves) is opened once the
			// music service is bound; otherwise a track that is already playing restores the
			// now-playing bar.
			if(fromIntent && intentFileBean != null) {
				if(intentFileBean.mediaType == FileBean.TYPE_MUSIC) {
					mFileBrowser.fbList.add(intentFileBean);
					mFileBrowser.openPlayer(intentFileBean);
				}
			} else if(mMusicService.isPlay) {
				openNowPlaying();
				setNowPlayingInfo();
				mMusicService.stopForeGround();
				if(mMusicService.thumbnail != null) {
					nowPlayingThumbnail.setImageBitmap(mMusicService.thumbnail);	
				} else {
					nowPlayingThumbnail.setImageResource(R.drawable.ic_music_thumbnail);
				}
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mMusicService = null;
		}
	};
	
	/**
	 * Created during field initialisation, so it runs on the thread that built the activity, the
	 * UI thread. Returning false leaves each message to the Handler's own handleMessage as well.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				case SHOW_LOADING:
					mFileBrowser.setVisibility(View.GONE);
					loadingProgressBar.setVisibility(View.VISIBLE);
					break;
				case SHOW_FILE_BROWSER:
					loadingProgressBar.setVisibility(View.GONE);
					mFileBrowser.setVisibility(View.VISIBLE);
					break;
			}
			
			return false;
		}
	});
	
	public void initClickEvent() {
		nowPlayingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPlayerInterface();
				
				// openPlayerInterface does nothing unless the player was opened before, which
				// openNowPlaying ensures. If the player currently shows an image or a video, the
				// music player view is restored.
				if(mPlayerInterface.getPlayerType() != PlayerInterface.PLAYER_MUSIC) {
					mPlayerInterface.restoreMusicPlayer();
				}
			}
		});
		
		nowPlayingPlayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The icon on both the now-playing bar and the player is switched, and isPlay is
				// flipped after the service call.
				if(mMusicService.isPlay) {
					
					mMusicService.pause();
					nowPlayingPlayButton.setImageResource(R.drawable.ic_player_play_light);
					mPlayerInterface.playButton.setImageResource(R.drawable.ic_player_play);
					mMusicService.isPlay = false;
					
				} else {
					
					mMusicService.play();
					nowPlayingPlayButton.setImageResource(R.drawable.ic_player_pause_light);
					mPlayerInterface.playButton.setImageResource(R.drawable.ic_player_pause);					
					mMusicService.isPlay = true;
				}
			}
		});
	}
	
	/**
	 * Each listed server is removed from the registry and the list is cleared. A UPnP search for
	 * the MediaServer device type then lets servers that answer reach registryListener again. The
	 * entries are cast to RemoteDevice.
	 */
	public void refreshDMS() {
		UDADeviceType udaType = new UDADeviceType("MediaServer");
		ArrayList<DeviceDisplay> dmsDeviceList = mSourceDevice.getDmsDeviceList();
		
		if(upnpService != null) {
			RemoteDevice d;
			for(int i=0;i<dmsDeviceList.size();i++) {
				d = (RemoteDevice) dmsDeviceList.get(i).getDevice();
				upnpService.getRegistry().removeDevice(d);
			}

			dmsDeviceList.clear();
			mSourceDevice.refreshList();
			upnpService.getControlPoint().search(
				new UDADeviceTypeHeader(udaType)
			);
		}
	}
	
	/**
	 * Same sequence as refreshDMS, for the renderer list and the MediaRenderer device type.
	 */
	public void refreshDMR() {
		UDADeviceType udaType = new UDADeviceType("MediaRenderer");
		ArrayList<DeviceDisplay> dmrDeviceList = mOutputDevice.getRendererDeviceList();
		
		if(upnpService != null) {
			RemoteDevice d;
			for(int i=0;i<dmrDeviceList.size();i++) {
				d = (RemoteDevice) dmrDeviceList.get(i).getDevice();
				upnpService.getRegistry().removeDevice(d);
			}

			dmrDeviceList.clear();
			mOutputDevice.refreshList();
			upnpService.getControlPoint().search(
				new UDADeviceTypeHeader(udaType)
			);
		}
	}
	
	/**
	 * Any pending check is cancelled, then the source selection is reset, Samba is rescanned and
	 * both UPnP lists are refreshed. A check is scheduled 5000 ms later. A Wi-Fi change at t=0
	 * gives a refresh at 1 s and a check at 6 s.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(checkRefreshRunnable);
			mSourceDevice.setSelectedItem(1, false);
			mSourceDevice.refreshSamba();
			refreshDMS();
			refreshDMR();
			handler.postDelayed(checkRefreshRunnable, 5000);
		}
	};
	
	private final Runnable checkRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			// This is a single retry: a list still empty is searched once more, and this runnable
			// does not reschedule itself.
			if(mSourceDevice.getDmsDeviceList().size() == 0) {
				refreshDMS();
			}
			if(mOutputDevice.getRendererDeviceList().size() == 0) {
				refreshDMR();
			}
		}
	};
	
	/**
	 * Can be called from any thread; the message is handled on the handler's thread, in the order
	 * of the calls.
	 */
	public void showLoading() {
		Message msg = new Message();
		msg.what = SHOW_LOADING;
		handler.sendMessage(msg);
	}
	
	/**
	 * Counterpart of showLoading: it hides the progress view and shows the browser through the
	 * same handler.
	 */
	public void showFileBrowser() {
		Message msg = new Message();
		msg.what = SHOW_FILE_BROWSER;
		handler.sendMessage(msg);
	}
	
	public void openPlayerInterface() {
		// Fullscreen uses the window flag before API 16, and the SYSTEM_UI_FLAG_FULLSCREEN flag
		// from API 16 on. Swiping the sliding menu is turned off while the player is shown.
		if(mPlayerInterface.isOpened) {
			pegaImageLoader.stopLoading();
			currentStatus = PLAYER;
			setWeakLock(true);
			
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			playerLayout.setAnimation(fadeIn);
			
			mActionBar.hide();
			
			if(Build.VERSION.SDK_INT < 16) {
				getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
			} else {
				View decorView = getWindow().getDecorView();
				int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
				decorView.setSystemUiVisibility(uiOptions);
			}
			
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			
			mainLayout.setVisibility(View.GONE);
			playerLayout.setVisibility(View.VISIBLE);

			mPlayerInterface.hideTitleBar();
		}
	}
	
	/**
	 * Undoes openPlayerInterface. It also stops the pager loader, refreshes the browser list,
	 * pauses video only, and stops the local photo runnable.
	 */
	public void closePlayerInterface () {
		if(PagerImageLoader.getPagerInstance().isInited()) {
			PagerImageLoader.getPagerInstance().stop();
		}
		mFileBrowser.refreshList();
		
		if(mPlayerInterface.getPlayerType() == PlayerInterface.PLAYER_VIDEO) {
			mPlayerInterface.mVideoPlayer.pause();
		}
		
		currentStatus = FILE_BROWSER;
		setWeakLock(false);
		mPlayerInterface.hideTitleBar();
		mPlayerInterface.stopLocalPhotoRunnable();
		Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		playerLayout.setAnimation(fadeOut);
		
		playerLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
		
		if(Build.VERSION.SDK_INT < 16) {
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		} else {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
			decorView.setSystemUiVisibility(uiOptions);
		}
		
		mActionBar.show();
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}
	
	/**
	 * Both flags are set or cleared together, so the player stays on and shows over the lock
	 * screen only while it is open.
	 */
	public void setWeakLock(boolean open) {
		if(open) {
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		} else {
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		}
	}
	
	/**
	 * Setting isOpened enables openPlayerInterface. The browser gets a bottom margin of
	 * NOW_PLAYING_HEIGHT so the bar does not cover the end of the list.
	 */
	public void openNowPlaying () {
		mPlayerInterface.isOpened = true;
		
		RelativeLayout.LayoutParams rlp;
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		marginParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.NOW_PLAYING_HEIGHT);
		rlp = new RelativeLayout.LayoutParams(marginParams);
		mFileBrowser.setLayoutParams(rlp);
		
		nowPlayingLayout.setVisibility(View.VISIBLE);
	}
	
	public void closeNowPlaying() {
		// Acts only when the bar is visible: it puts the browser's bottom margin back to 0 and
		// hides the bar.
		if(nowPlayingLayout != null && nowPlayingLayout.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams rlp;
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			marginParams.bottomMargin = 0;
			rlp = new RelativeLayout.LayoutParams(marginParams);
			mFileBrowser.setLayoutParams(rlp);
			
			nowPlayingLayout.setVisibility(View.GONE);
		}
	}
	
	public void setNowPlayingInfo() {
		// Requires a bound service and a selectedPos that is a valid index into playList.
		FileBean fb = mMusicService.playList.get(mMusicService.selectedPos);		
		
		nowPlayingArtist.setText(fb.artist);
		nowPlayingTitle.setText(fb.songTitle);

		if(mMusicService.isPlay) {
			nowPlayingPlayButton.setImageResource(R.drawable.ic_player_pause_light);
		} else {
			nowPlayingPlayButton.setImageResource(R.drawable.ic_player_play_light);
		}
	}
	
	public void setNowPlayingButton() {
		if(mMusicService.isPlay) {
			nowPlayingPlayButton.setImageResource(R.drawable.ic_player_pause_light);
		} else {
			nowPlayingPlayButton.setImageResource(R.drawable.ic_player_play_light);
		}
	}
	
	public void setNowPlayingThumbnail(Bitmap bm) {
		nowPlayingThumbnail.setImageBitmap(bm);
	}
	
	public void initLocalPlayer() {
		mLocalPlayer = new LocalPlayer(this);
	}
	
	/**
	 * The service is stopped before it is started, so a second onCreate does not rely on an older
	 * instance.
	 */
	private void startWebServer() {
		stopWebServer();
		
		Intent intent = new Intent(this, HTTPService.class);
		startService(intent);
		
		WebServerStates.setServiceStarted(this, true);
	}
	
	private void stopWebServer() {
		// Acts only when WebServerStates says the service is started. It also clears the URL
		// mapping table, so paths served earlier stop resolving.
		if(WebServerStates.isServiceStarted(this)) {
			Intent intent = new Intent(this, HTTPService.class);
			stopService(intent);
			
			WebServerStates.setServiceStarted(this, false);
			
			UrlMappingUtil.clearMap();
		}
	}
	
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		
		display.getSize(size);
		AppConfig.screenWidth = size.x;
		AppConfig.screenHeight = size.y;
	}
	
	/**
	 * The receiver is registered for NETWORK_STATE_CHANGED_ACTION only, so both checks below run
	 * on those broadcasts. removeCallbacks followed by postDelayed collapses bursts: three
	 * broadcasts within one second give a single refresh one second after the last.
	 */
	private void initWifiReceiver() {
		wifiReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, final Intent intent) {
				// The first broadcast is ignored; rescans start from the second one.
				if(wifiStateCount > 0) {
					WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					
					if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
						WifiInfo info = wifi.getConnectionInfo();
						// A refresh is scheduled only when the connection reports a non-null SSID.
						String ssid = info.getSSID();
						if(ssid != null) {
							mSourceDevice.stopScanSamba();
							handler.removeCallbacks(refreshRunnable);
							handler.postDelayed(refreshRunnable, 1000);
						}
					}
					
					// A disabled Wi-Fi also schedules a refresh, so the lists are rebuilt for the
					// lost network.
					if(!wifi.isWifiEnabled()) {
						mSourceDevice.stopScanSamba();
						handler.removeCallbacks(refreshRunnable);
						handler.postDelayed(refreshRunnable, 1000);
					}
				}
				
				wifiStateCount++;
			}
		};
		
		IntentFilter wifiIntentFilter = new IntentFilter();
		wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, wifiIntentFilter);
	}
	
	// Facebook status call back
	public Session.StatusCallback mFacebookStatusCallback = new Session.StatusCallback() {
		
		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			// An opened session sets the flag and starts an asynchronous me request. On success it
			// shows the name, fetches the profile picture, and continues any pending share or root
			// listing. A closed session clears the flag, and other states change nothing.
			if (state.isOpened()) {
				// If the session state is open:
	            // Make a me request
				isFacebookLogon = true;
				Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
					 @Override
				     public void onCompleted(GraphUser me, Response response) {
						 FacebookRequestError error = response.getError();
						 if(error == null) {
							 mSourceDevice.setFacebookName(me.getName());
							 mSourceDevice.mFacebookMediaSource.getProfilePicture(me.getId());
							 
							 if(mFacebookFileShare != null) {
								 mFacebookFileShare.goStep1(session);
							 }
							 
							 if(mFacebookMediaSource != null) {
								 mFacebookMediaSource.getList("/");
							 }
						 }
				    }
				});
				request.executeAsync();
			} else if (state.isClosed()) {
				// If the session state is closed
				isFacebookLogon = false;
	        }
		}
	};
	
	/**
	 * The account callback refreshes the source list once an account name is known. A session
	 * already linked from stored credentials is marked as logged on here.
	 */
	private void initDropbox() {
		mDropboxHandler = new DropboxHandler(this, new DropboxHandler.AccountCallback() {
			
			@Override
			public void onPostExecute() {
				if(mDropboxHandler.accountName != null) {
					mSourceDevice.refreshList();
				}
			}
		});
		
		if(mDropboxHandler.mDropboxAPI.getSession().isLinked()) {
			mDropboxHandler.setLogon();
		}
	}
	
	/**
	 * The "[appname]" placeholder in the message is replaced by the app name. The dialog cannot be
	 * cancelled with Back. OK finishes the activity after calling startForeGround if music is
	 * playing, and Cancel does nothing.
	 */
	private void exitApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(RCPlayer.this);
		
		String msg = getString(R.string.app_close);
		builder.setMessage(msg.replace("[appname]", getString(R.string.app_name)))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if(mMusicService.isPlay) {
						mMusicService.startForeGround();
					}
					
					RCPlayer.this.finish();
				}
			})
			.setNegativeButton(getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * With a renderer registered, it is removed first, and a 3000 ms sleep on the calling thread
	 * separates that from detaching the listener. Both branches end by unbinding.
	 */
	private void stopUpnpService () {
		if(deviceRenderer != null) {
			if(upnpService != null)
				upnpService.getRegistry().removeDevice(deviceRenderer);
			
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(upnpService != null)
				upnpService.getRegistry().removeListener(registryListener);
		}
		else {
			if(upnpService != null)
				upnpService.getRegistry().removeListener(registryListener);
		}
		
		unbindService(upnpServiceConnection);
	}
	
	/**
	 * The Dialog is created once, but its content is set up on every call.
	 */
	private void initAboutDialog() {
		if(aboutDialog == null) {
			aboutDialog = new Dialog(this);
		}
		
		aboutDialog.setContentView(R.layout.dialog_about);
		aboutDialog.setCanceledOnTouchOutside(true);
		aboutDialog.setTitle(R.string.action_about);
		
		TextView aboutText = (TextView) aboutDialog.findViewById(R.id.about_text);
		try {
			// about.txt is read into a buffer sized by available(), decoded with the default
			// charset, and its "[version]" placeholder is replaced by the package versionName.
			// Both exceptions are only printed.
			InputStream is = getAssets().open("about.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			String text = new String(buffer);
			
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			
			text = text.replace("[version]", version);
			aboutText.setText(text);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
	}
}
