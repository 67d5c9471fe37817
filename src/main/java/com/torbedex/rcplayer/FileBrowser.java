/*
 * Shows one folder at a time from local storage, a UPnP media server, Samba, Facebook or Dropbox
 * as a scrolling list, and starts playback when a file is tapped or a drag when one is
 * long-pressed. After initData wires the views and adapter, one of the source setup methods gives
 * the path-view button its behavior and loads the root. Local folders are read on a worker thread;
 * remote sources load asynchronously and hand their results to finishList or finishBrowse, which
 * put them into fbList and the adapter. Path text and button states change only through the
 * handler, so any thread may request them. For Samba, Facebook and Dropbox the path bar text is
 * itself the current location from which child and parent paths are built.
 */
package com.torbedex.rcplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.torbedex.rcplayer.adapter.FileBrowserAdapter;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.dmc.DMC;
import com.torbedex.rcplayer.localplayer.LocalPlayer;
import com.torbedex.rcplayer.upnp.ActionBrowse;
import com.torbedex.rcplayer.utils.ID3Utils;
import com.torbedex.rcplayer.utils.IconDragShadowBuilder;
import com.torbedex.rcplayer.utils.JComparotor;
import com.torbedex.rcplayer.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;

/**
 * Acts as its own click and long-click listener; the views and adapter it uses are looked up in
 * initData, so that must run before any other method.
 */
public class FileBrowser extends ListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	public RCPlayer mRCPlayer;
	/**
	 * Rows currently shown, in adapter order, so list positions index straight into it; loadFolder
	 * and finishList replace the object, while finishBrowse refills it in place.
	 */
	public ArrayList<FileBean> fbList = new ArrayList<FileBean>();
	/**
	 * Row index of the last long-pressed file, recorded before the drag starts; stays -1 until the
	 * first such press.
	 */
	public int playToPos = -1;
	/**
	 * Chooses the branch taken by the cancel button, moveTo and goParent; item clicks instead go
	 * by each row's own location.
	 */
	public int sourceType = SOURCE_SD_CARD;
	private HorizontalScrollView pathTextView;
	private TextView pathText;
	private Dialog pathViewDialog;
	private ImageButton backButton, pathViewButton;
	private FileBrowserAdapter mFileBrowserAdapter;
	private ActionBrowse mBrowse;
	private Service mService;
	/**
	 * Set by loadFolder to the folder last read; the local path-view button only opens while it
	 * still exists.
	 */
	private File currentLocalPath;
	private Button btnCancelLoading;
	private PathView pathViewList;
	private AlertDialog errorDialog;
    /**
     * Message codes for the handler below; in the two enable messages arg1 is 1 for enabled and 0
     * for disabled.
     */
    private final int SET_PATH_TEXT = 0;
    private final int SET_BACK_ENABLED = 1;
    private final int SET_PATH_VIEW_ENABLED = 2;
    private final int SHOW_ERROR_DIALOG = 3;
	private final int DISMISS_ERROR_DIALOG = 4;

	public final static int SOURCE_SD_CARD = 0;
	public final static int SOURCE_DMS = 1;
	public final static int SOURCE_SAMBA = 2;
	public final static int SOURCE_FACEBOOK = 3;
	public final static int SOURCE_DROPBOX = 4;
	
	/**
	 * Created with no Looper argument, so it runs on the thread that builds this view; routing
	 * path text, buttons and the error dialog through it lets worker threads change them. Disabled
	 * buttons are dimmed to 30 percent alpha as well as disabled.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SET_PATH_TEXT:
				String path = (String)msg.obj;
				pathText.setText(path);
				break;
			case SET_BACK_ENABLED:
				if (msg.arg1 == 0) {
					backButton.setAlpha(0.3f);
					backButton.setEnabled(false);
				}else {
					backButton.setAlpha(1f);
					backButton.setEnabled(true);
				}
				break;
			case SET_PATH_VIEW_ENABLED:
				if (msg.arg1 == 0) {
					pathViewButton.setAlpha(0.3f);
					pathViewButton.setEnabled(false);
				}else {
					pathViewButton.setAlpha(1f);
					pathViewButton.setEnabled(true);
				}
				break;
			case SHOW_ERROR_DIALOG :
				errorDialog.show();
				break;
			case DISMISS_ERROR_DIALOG:
				// Checked so that a cancel press when the dialog is already gone does nothing.
				if (errorDialog.isShowing())
					errorDialog.dismiss();
				break;
			}
			return true;
		}
	});
	
	public FileBrowser(Context context) {
		super(context);
	}
	
	public FileBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Finds the path bar, buttons and cancel button in the activity and builds the path-view
	 * dialog, handing it this browser. The error dialog starts with an empty message; finishBrowse
	 * fills it in before showing it.
	 */
	public void initData(RCPlayer rcp) {
		
		mRCPlayer = rcp;
		pathText = (TextView)mRCPlayer.findViewById(R.id.file_browser_path);
		pathTextView = (HorizontalScrollView)mRCPlayer.findViewById(R.id.file_browser_path_scrollview);
		pathTextView.setSmoothScrollingEnabled(true);
		pathTextView.setFocusableInTouchMode(true);
		backButton = (ImageButton)mRCPlayer.findViewById(R.id.file_browser_back);
		pathViewButton = (ImageButton)mRCPlayer.findViewById(R.id.file_browser_path_view);
		btnCancelLoading = (Button)mRCPlayer.findViewById(R.id.browser_cancel_loading);
		
		pathViewDialog = new Dialog(mRCPlayer);
		pathViewDialog.setContentView(R.layout.path_view);
		pathViewDialog.setCanceledOnTouchOutside(true);
		pathViewDialog.setTitle(R.string.path_view_title);
		pathViewList = (PathView)pathViewDialog.findViewById(R.id.path_view_list);
		pathViewList.mFileBrowser = this;
		
		initButtonClickEvent();
		setFastScrollEnabled(true);
		setVerticalFadingEdgeEnabled(false);
		setSmoothScrollbarEnabled(true);
		mFileBrowserAdapter = new FileBrowserAdapter(mRCPlayer, android.R.layout.select_dialog_item);
		mFileBrowserAdapter.setFileBrowser(this);
		setAdapter(mFileBrowserAdapter);
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
		errorDialog = initErrorDialog("");
	}
	
	private void initButtonClickEvent() {
		
		// Only remote sources can be cancelled; with SOURCE_SD_CARD the switch does nothing.
		btnCancelLoading.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (sourceType) {
				case SOURCE_DMS:
					mBrowse.cancel();
					break;
				case SOURCE_SAMBA:
					mRCPlayer.getSourceDevice().mSambaMediaSource.cancelLoadFile();
					break;
				case SOURCE_FACEBOOK:
					mRCPlayer.getSourceDevice().mFacebookMediaSource.cancelGetList();
					break;
				case SOURCE_DROPBOX:
					mRCPlayer.getSourceDevice().mDropboxMediaSource.cancelLoadFolder();
					break;
				}
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goParent();
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
		// Only files can be dragged; a long press on a folder does nothing. The row layout is
		// rendered into a bitmap for the drag shadow, then the output device list is told to start
		// its drag listener.
		FileBean fb = fbList.get(pos);
		if (fb.mediaType != FileBean.TYPE_FOLDER) {//it is not a folder
			mRCPlayer.mSlidingMenu.showSecondaryMenu();
			LinearLayout ll = (LinearLayout)v.findViewById(R.id.file_browser_item_layout);
			// The bitmap is taken from the drawing cache before the cache is destroyed.
			ll.buildDrawingCache();
			Bitmap bm = Bitmap.createBitmap(ll.getDrawingCache());
			ll.destroyDrawingCache();

			playToPos = pos;
			IconDragShadowBuilder shadow = new IconDragShadowBuilder(mRCPlayer,bm );
			v.startDrag(null, shadow , null, 0);
			
			mRCPlayer.getOutputDevice().startOnDragListener();
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		
		// Folders open by the row's own location, not by sourceType. Samba, Facebook and Dropbox
		// rows are reached by joining the path bar text with the row title via getFolderPath. Any
		// file row starts playback on the local player.
		FileBean fb = fbList.get(pos);
		if (fb.mediaType == FileBean.TYPE_FOLDER) {//it is a folder
			// Pending thumbnail loads for the old folder are stopped before the listing changes.
			mRCPlayer.pegaImageLoader.stopLoading();
			switch (fb.location) {
			case FileBean.LOCATION_LOCAL:
				loadFolder(fb.localPath);
				break;
			case FileBean.LOCATION_DMS:
				mBrowse.setFileBean(fb);
				invokeBrowse();
				break;
			case FileBean.LOCATION_SAMBA:
				loadSambaFolder(getFolderPath(fbList.get(pos).title));
				break;
			case FileBean.LOCATION_FACEBOOK:
				loadFaceBookFolder(getFolderPath(fbList.get(pos).title));
				break;
			case FileBean.LOCATION_DROPBOX:
				loadDropboxFolder(getFolderPath(fbList.get(pos).title));
				break;
			}
		}else {//it is not a folder
			openPlayer(pos, mRCPlayer.getOutputDevice().getLocalPlayer());
		}
	}
	
	public void setLocalDevice(String path) {
		
		// The dialog lists each ancestor of the shown folder from its text: /mnt/sdcard/Music
		// splits into "", mnt, sdcard, Music, giving entries /, /mnt and /mnt/sdcard, with the
		// folder itself left out. At the root the dialog does not open.
		pathViewButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentLocalPath != null && currentLocalPath.exists() && !pathText.getText().toString().equals("/")) {
					pathViewList.clearItem();
					pathViewList.addItem("/", "/");
					String[] pathArr = pathText.getText().toString().split("/");
					String path = "";
					for (int i = 1; i < pathArr.length-1; i++) {
						path += "/" + pathArr[i];
						pathViewList.addItem(path, path);
					}
					pathViewList.notifyOnDataChange();
					
					pathViewDialog.show();

				}
			}
		});
		// With no service set, cancelLoading skips the media server browse action.
		mService = null;
		loadFolder(path);
	}
	
	/**
	 * Reads the folder on a new thread so the UI is not blocked; every view change inside goes
	 * through the handler or runOnUiThread. A path that is not a readable folder gives an empty
	 * list.
	 */
	public void loadFolder(final String dirPath) {
		
		mRCPlayer.showLoading();
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				setBackButtonEnabled(false);
				setPathViewEnabled(false);
				
				// The listing is built apart and handed over on the UI thread, where the list is read.
				final ArrayList<FileBean> list = new ArrayList<FileBean>();
				File file = new File(dirPath);
				currentLocalPath = file;
				setPathText(currentLocalPath.getAbsolutePath());
				// Folders come first, then files, each group sorted on its own by JComparotor;
				// entries genFileBean rejects are dropped.
				if (file != null && file.isDirectory() && file.listFiles() != null) {
					ArrayList<FileBean> dirList = new ArrayList<FileBean>();
					ArrayList<FileBean> fileList = new ArrayList<FileBean>();
					for (File f : file.listFiles()) {
						FileBean bean = genFileBean(f);
						if (bean != null) {
							if (bean.mediaType == FileBean.TYPE_FOLDER) {
								dirList.add(bean);
							}else{
								fileList.add(bean);
							}
						}
					}

					Collections.sort(dirList, new JComparotor());
					Collections.sort(fileList, new JComparotor());

					list.addAll(dirList);
					list.addAll(fileList);
				}
				// This post and the one in refreshList are queued from the same thread, so the new
				// list is in place before the adapter is told to redraw.
				mRCPlayer.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fbList = list;
						mFileBrowserAdapter.setFileBeanList(fbList);
					}
				});

				refreshList();
				
				mRCPlayer.showFileBrowser();
				
				// After the path text has been set, scrolls the path bar to its right end so the
				// deepest folder name stays in view.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pathTextView.fullScroll(View.FOCUS_RIGHT);
					}
				}, 100);
				
				// Back and path view stay disabled at the root, since it has no parent to go to.
				if(!currentLocalPath.getAbsolutePath().equals("/")) {
					setBackButtonEnabled(true);
					setPathViewEnabled(true);
				}
			}
		});

		t.start();
	}
	
	/**
	 * Builds a row for one local entry, or returns null when it should not be listed: missing,
	 * hidden (leading dot while hidden files are off), a file with no dot in its name, a file
	 * MediaUtils maps to TYPE_OTHER, or something neither file nor folder.
	 */
	public FileBean genFileBean(File f) {
		if (f == null || !f.exists()) {//file is not found
			return null;
		}
		if (!mRCPlayer.mUserPreference.isShowHiddenFile() && f.getName().charAt(0) == '.') {//file is hidden
			return null;
		}

		FileBean fb = new FileBean();
		
		fb.location = FileBean.LOCATION_LOCAL;
		fb.localPath = f.getAbsolutePath();
		if (f.isDirectory()) {//file is a folder
			fb.mediaType = FileBean.TYPE_FOLDER;
			fb.title = f.getName();
		}else if (f.isFile()) {//file is a regular file
			if (f.getName().lastIndexOf('.') < 0) {//file is not supported
				return null;
			}
			// The name splits at its last dot: track.01.mp3 gives title track.01 and subName mp3.
			fb.title = f.getName().substring(0, f.getName().lastIndexOf('.'));
			fb.subName = f.getName().substring(f.getName().lastIndexOf('.')+1);
			fb.mediaType = MediaUtils.getFileType(fb.subName);
			fb.url = "file:///" + fb.localPath;
			fb.location = FileBean.LOCATION_LOCAL;

			// For audio, a tag title replaces the file-name title only when present; artist and
			// album are copied as read, null included, and the tag reader is closed afterwards.
			if (fb.mediaType == FileBean.TYPE_MUSIC) {//file is an audio
				ID3Utils id3Util = new ID3Utils(fb.localPath, mRCPlayer.getContentResolver());
				
				String songTitle = fb.title;
				if (id3Util.getTitle() != null) {
					songTitle = id3Util.getTitle();
				}
				String artist = id3Util.getArtist();
				String album = id3Util.getAlbum();
				
				fb.songTitle = songTitle;
				fb.album = album;
				fb.artist = artist;
				id3Util.close();
			}
			if (fb.mediaType == FileBean.TYPE_OTHER) {//file is not supported
				return null;
			}
		}else {
			return null;
		}		
				
		return fb;
	}

	public void setDmsDevice(Device dms) {
		
		// The dialog lists the browse history except its last entry, the folder being shown, keyed
		// by container id; it does not open at the root container "0".
		pathViewButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBrowse.getFileBean().cid.equals("0")) {
					return;
				}
				pathViewList.clearItem();
				String path = "";
				Stack<FileBean> fbHistory = mBrowse.getFileBeanHistory();
				for (int i = 0; i < fbHistory.size()-1; i++) {
					path += "/" + fbHistory.get(i);
					pathViewList.addItem(fbHistory.get(i).cid, fbHistory.get(i).title);
				}
				pathViewList.notifyOnDataChange();			
				pathViewDialog.show();
			}
		});
		
		// Browsing uses the server's ContentDirectory service; ActionBrowse is given both the
		// service and this browser.
		mService = dms.findService(new UDAServiceId("ContentDirectory"));
		mBrowse = new ActionBrowse(mService, this);
		
		// Browsing begins at container id "0" shown as "/"; finishBrowse treats that id as the
		// root when enabling navigation.
		FileBean fb = new FileBean();
		fb.cid = "0";
		fb.title = "/";
		mBrowse.setFileBean(fb);		
		invokeBrowse();
	}
	
	public void setSambaDevice() {
		
		// Ancestors come from the path bar text as in setLocalDevice; the dialog stays closed
		// without a Samba host or at the root.
		pathViewButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mRCPlayer.getSourceDevice().getSambaHost() == null || pathText.getText().toString().equals("/")) {
					return;
				}
				pathViewList.clearItem();
				pathViewList.addItem("/", "/");
				String[] pathArr = pathText.getText().toString().split("/");
				String path = "";
				for (int i = 1; i < pathArr.length-1; i++) {
					path += "/" + pathArr[i];
					pathViewList.addItem(path, path);
				}
				pathViewList.notifyOnDataChange();
				
				pathViewDialog.show();
			}
		});
		
		// Resets the path bar to the root, disables navigation until a listing arrives and shows
		// the cancel button, then asks the source for the root folder.
		setPathText("/");
		mFileBrowserAdapter.stopImageLoading();
		setBackButtonEnabled(false);
		setPathViewEnabled(false);
		btnCancelLoading.setVisibility(View.VISIBLE);
		mRCPlayer.showLoading();
		mRCPlayer.getSourceDevice().mSambaMediaSource.getHostFiles("/");
	}
	
	/**
	 * Starts an asynchronous listing; back and path view stay disabled until finishList re-enables
	 * them for a non-root path.
	 */
	public void loadSambaFolder(String path) {
		
		mRCPlayer.showLoading();
		setBackButtonEnabled(false);
		setPathViewEnabled(false);
		mRCPlayer.getSourceDevice().mSambaMediaSource.getHostFiles(path);
	}
	
	public void loadFaceBookFolder(String path) {
		
		mRCPlayer.showLoading();
		setBackButtonEnabled(false);
		setPathViewEnabled(false);
		mRCPlayer.getSourceDevice().mFacebookMediaSource.getList(path);
	}
	
	public void loadDropboxFolder(String path) {
		
		mRCPlayer.showLoading();
		setBackButtonEnabled(false);
		setPathViewEnabled(false);
		mRCPlayer.getSourceDevice().mDropboxMediaSource.loadFolder(path);
	}
	
	public void setFacebook() {
		
		pathViewButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pathText.getText().toString().equals("/")) {
					return;
				}
				pathViewList.clearItem();
				pathViewList.addItem("/", "/");
				String[] pathArr = pathText.getText().toString().split("/");
				String path = "";
				for (int i = 1; i < pathArr.length-1; i++) {
					path += "/" + pathArr[i];
					pathViewList.addItem(path, path);
				}
				pathViewList.notifyOnDataChange();
				
				pathViewDialog.show();
			}
		});
		
		setPathText("/");
		mFileBrowserAdapter.stopImageLoading();
		setBackButtonEnabled(false);
		setPathViewEnabled(false);
		btnCancelLoading.setVisibility(View.VISIBLE);
		mRCPlayer.showLoading();
		// With an opened session the root list is requested at once; otherwise setSession is
		// called instead of listing.
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			mRCPlayer.getSourceDevice().mFacebookMediaSource.getList("/");
		}else {
			mRCPlayer.getSourceDevice().mFacebookMediaSource.setSession();
		}
	}
	
	public void setDropbox() {
		
		pathViewButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pathText.getText().toString().equals("/")) {
					return;
				}
				pathViewList.clearItem();
				pathViewList.addItem("/", "/");
				String[] pathArr = pathText.getText().toString().split("/");
				String path = "";
				for (int i = 1; i < pathArr.length-1; i++) {
					path += "/" + pathArr[i];
					pathViewList.addItem(path, path);
				}
				pathViewList.notifyOnDataChange();
				
				pathViewDialog.show();
			}
		});
		
		setPathText("/");
		mFileBrowserAdapter.stopImageLoading();
		setBackButtonEnabled(false);
		setPathViewEnabled(false);
		btnCancelLoading.setVisibility(View.VISIBLE);
		mRCPlayer.showLoading();
		
		// When the account is not linked, login starts instead and isLoadDropboxList records that
		// the root list is still wanted.
		if (!mRCPlayer.mDropboxHandler.mDropboxAPI.getSession().isLinked()) {
			mRCPlayer.mDropboxHandler.Login();
			mRCPlayer.isLoadDropboxList = true;
		}else {
			mRCPlayer.getSourceDevice().mDropboxMediaSource.loadFolder("/");
		}
	}

	/**
	 * On success replaces the shown list, scrolls to the top, updates the path bar and re-enables
	 * navigation unless the path is "/". On error the list is kept; a null path selects entry 1 in
	 * the source device list. The browser view is shown either way.
	 */
	public void finishList(ArrayList<FileBean> list, String path, boolean isError) {
		
		if (!isError) {
			fbList = list;
			mFileBrowserAdapter.setFileBeanList(fbList);
			refreshList();
			setSelection(0);
			if(!path.equals("/")) {
				setBackButtonEnabled(true);
				setPathViewEnabled(true);
			}
			setPathText(path);
		}else {
			if (path == null) {
				mRCPlayer.getSourceDevice().setSelectedItem(1, true);
			}
		}

		mRCPlayer.showFileBrowser();
	}
	
	/**
	 * Callable from worker threads because the adapter refresh is posted to the UI thread.
	 */
	public void refreshList() {
		mRCPlayer.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mFileBrowserAdapter.notifyDataSetChanged();
			}
		});
		
	}
	
	/**
	 * Sent through the handler rather than set directly so loadFolder's worker thread can call it.
	 */
	private void setBackButtonEnabled(boolean enabled) {
		Message msg = new Message();
		msg.what = SET_BACK_ENABLED;		
		if (enabled){
			msg.arg1 = 1;
		}else {
			msg.arg1 = 0;
		}
		handler.sendMessage(msg);
	}
	
	private void setPathViewEnabled(boolean enabled) {
		Message msg = new Message();
		msg.what = SET_PATH_VIEW_ENABLED;		
		if (enabled){
			msg.arg1 = 1;
		}else {
			msg.arg1 = 0;
		}
		handler.sendMessage(msg);
	}

	private void setPathText(String path) {
		Message msg = new Message();
		msg.what = SET_PATH_TEXT;
		msg.obj = path;
		handler.sendMessage(msg);
	}
	
	/**
	 * Jumps to an entry picked in the path-view dialog. For a media server node is the index in
	 * the browse history: with entries root, A, B, C and node 1, diff is 2, so C and B are dropped
	 * and A is browsed again. Other sources load path directly.
	 */
	public void moveTo(int node, String path) {
		setBackButtonEnabled(false);
		setPathViewEnabled(false);
		switch (sourceType) {
		case SOURCE_SD_CARD:
			loadFolder(path);
			break;
		case SOURCE_DMS:
			Stack<FileBean> fbHistory = mBrowse.getFileBeanHistory();
			int diff = fbHistory.size() - 1 - node;
			for (int i = 0; i < diff; i++) {
				mBrowse.removeLastFileBean();
			}
			invokeBrowse();
			break;
		case SOURCE_SAMBA:
			mRCPlayer.showLoading();
			mRCPlayer.getSourceDevice().mSambaMediaSource.getHostFiles(path);
			break;
		case SOURCE_FACEBOOK:
			mRCPlayer.showLoading();
			mRCPlayer.getSourceDevice().mFacebookMediaSource.getList(path);
			break;
		case SOURCE_DROPBOX:
			mRCPlayer.showLoading();
			mRCPlayer.getSourceDevice().mDropboxMediaSource.loadFolder(path);
			break;
		}
	}

	public void closePathView() {
		mRCPlayer.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pathViewDialog.dismiss();
			}
		});
	}

	/**
	 * Shared start of every media server browse; the cancel button is made visible so a slow
	 * server can be stopped.
	 */
	private void invokeBrowse() {
		mFileBrowserAdapter.stopImageLoading();
		setBackButtonEnabled(false);
		setPathViewEnabled(false);
		btnCancelLoading.setVisibility(View.VISIBLE);
		mRCPlayer.showLoading();
		
		mBrowse.invoke();
	}

	/**
	 * On error the first entry is a marker, so the list must not be empty: cid "Cancel" resets the
	 * source device position, cid "Error" puts its title in the error dialog and shows it. The
	 * service is then looked up again if the current device is still a media server. On success
	 * fbList is refilled in place.
	 */
	public void finishBrowse(ArrayList<FileBean> list, boolean isError) {
		
		if (isError) {
			FileBean fb = list.get(0);
			if (fb.cid.equals("Cancel")) {
				mRCPlayer.getSourceDevice().resetPosition();
			}
			if (fb.cid.equals("Error")) {
				errorDialog.setMessage(fb.title);
				Message msg = new Message();
				msg.what = SHOW_ERROR_DIALOG;
				handler.sendMessage(msg);
			}
			DeviceDisplay dd = mRCPlayer.getSourceDevice().getCurrentDMS();
			if (dd.type == DeviceDisplay.MEDIA_SERVER) {
				mService = dd.getDevice().findService(new UDAServiceId("ContentDirectory"));
				mBrowse.setService(mService);
			}
		}else {
			fbList.clear();
			fbList.addAll(list);
			mFileBrowserAdapter.setFileBeanList(fbList);
			refreshList();
		}
		
		mRCPlayer.showFileBrowser();
		// The path bar and buttons follow mBrowse's current entry whether or not the browse
		// failed.
		if (!mBrowse.getFileBean().cid.equals("0")) {
			setBackButtonEnabled(true);
			setPathViewEnabled(true);
		}
		setPathText(mBrowse.getPathString());
	}

	private AlertDialog initErrorDialog(String message) {
		
		String title = getResources().getString(R.string.dialog_title_error);
		String retryText = getResources().getString(R.string.dialog_retry);
		String cancelText = getResources().getString(R.string.dialog_btn_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(mRCPlayer);
		builder.setTitle(title);
		builder.setMessage(message);
		
		// Retry repeats the browse of mBrowse's current entry.
		builder.setPositiveButton(retryText,new DialogInterface.OnClickListener() {	
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				invokeBrowse();
			}
		});
		
		builder.setNegativeButton(cancelText,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				msg.what = DISMISS_ERROR_DIALOG;
				handler.sendMessage(msg);
			}
			
		});
		return builder.create();
	}

	/**
	 * Only acts while a media server is set; setLocalDevice clears mService.
	 */
	public void cancelLoading() {
		if (mService != null) {
			mBrowse.cancel();
		}
	}
	
	public String getCurrentPath() {
		return pathText.getText().toString();
	}
	
	/**
	 * Drops the last segment of the path bar text: /a/b/c gives /a/b, while /a and / both give /.
	 */
	public String getParentPath() {
		String[] pathArr = getCurrentPath().split("/");
		String path = "";
		for (int i = 1; i < pathArr.length-1; i++) {
			path += "/" + pathArr[i];
		}
		if (path.equals("")) {
			path = "/";
		}
		return path;
	}
	
	/**
	 * Joins without doubling the slash: at / the folder Music gives /Music, inside /Music the
	 * folder Rock gives /Music/Rock.
	 */
	public String getFolderPath(String folderName) {
		String path = getCurrentPath();
		if (path.equals("/")) {
			path += folderName;
		}else {
			path += "/" + folderName;
		}
		return path;
	}
	
	public Service getService() {
		return mService;
	}
	
	/**
	 * Stops thumbnail loading, then goes up by source type: local folders use File.getParent,
	 * media servers pop the last history entry, other sources list getParentPath.
	 */
	public void goParent() {

		mRCPlayer.pegaImageLoader.stopLoading();
		switch (FileBrowser.this.sourceType) {
		case SOURCE_SD_CARD:
			String parentPath = new File(getCurrentPath()).getParent();
			FileBrowser.this.loadFolder(parentPath);
			break;
		case SOURCE_DMS:
			mBrowse.removeLastFileBean();
			invokeBrowse();
			break;
		case SOURCE_SAMBA:
			mRCPlayer.showLoading();
			mRCPlayer.getSourceDevice().mSambaMediaSource.getHostFiles(getParentPath());
			break;
		case SOURCE_FACEBOOK:
			mRCPlayer.showLoading();
			mRCPlayer.getSourceDevice().mFacebookMediaSource.getList(getParentPath());
			break;
		case SOURCE_DROPBOX:
			mRCPlayer.showLoading();
			mRCPlayer.getSourceDevice().mDropboxMediaSource.loadFolder(getParentPath());
			break;
		}
	}
	
	/**
	 * A LocalPlayer is loaded with no controller; anything else is cast to DMC, loaded and has
	 * setRendererVolume(false) applied before the player opens with play(true).
	 */
	public void openPlayer(Object device) {
		
		if (device instanceof LocalPlayer) {
			LocalPlayer localPlayer = (LocalPlayer)device;
			mRCPlayer.getPlayerInterface().deviceID = localPlayer.id;
			mRCPlayer.getPlayerInterface().loadList(null);
		}else {
			DMC dmc = (DMC)device;
			mRCPlayer.getPlayerInterface().deviceID = dmc.id;
			mRCPlayer.getPlayerInterface().loadList(dmc);

			mRCPlayer.getPlayerInterface().setRendererVolume(false);
		}
		mRCPlayer.getPlayerInterface().isOpened = true;
		mRCPlayer.openPlayerInterface();
		mRCPlayer.getPlayerInterface().play(true);
	}

	/**
	 * Plays one file alone on the local player; posted to the UI thread so it can be called from
	 * any thread.
	 */
	public void openPlayer(final FileBean fb) {
		mRCPlayer.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<FileBean> flist = new ArrayList<FileBean>();
				flist.add(fb);
				openPlayer(0, flist, mRCPlayer.getOutputDevice().getLocalPlayer());
			}
		});
	}

	/**
	 * Uses the shown files of the tapped file's media type as the playlist, skipping folders, then
	 * maps pos into that list by title and extension. Rows folder, a.mp3, b.jpg, c.mp3 with pos 3
	 * give playlist a, c and pos 1; if two rows share title and extension the first wins.
	 */
	public void openPlayer(int pos, DeviceDisplay dd) {
		
		FileBean selectedFileBean = fbList.get(pos);		
		
		ArrayList<FileBean> flist = new ArrayList<FileBean>();
		for (int i = 0; i < fbList.size(); i++) {
			if (fbList.get(i).mediaType == FileBean.TYPE_FOLDER) {
				continue;
			}
			FileBean fb = fbList.get(i);
			if (fb.mediaType == selectedFileBean.mediaType) {
				flist.add(fb);
			}
		}
		for (int i = 0; i < flist.size(); i++) {
			FileBean fb = flist.get(i);
			if (fb.title.equals(selectedFileBean.title) && fb.subName.equals(selectedFileBean.subName)) {
				pos = i;
				break;
			}
		}  

		openPlayer(pos, flist, dd);
	}

	/**
	 * For the local player the list is handed over and that player is selected in the output
	 * device list. For a renderer the controller is looked up by device UDN and created,
	 * registered and asked for its volume on first use; one already playing is stopped while
	 * isPlaying stays true. Other device types only open the player.
	 */
	private void openPlayer(int pos, ArrayList<FileBean> list, DeviceDisplay dd) {
		
		switch (dd.type) {
		case DeviceDisplay.LOCAL_PLAYER:
			mRCPlayer.mLocalPlayer.setPlayList(list, pos);
			mRCPlayer.getPlayerInterface().deviceID = mRCPlayer.mLocalPlayer.id;
			mRCPlayer.getPlayerInterface().loadList(null);
			mRCPlayer.getOutputDevice().setSelectedID(mRCPlayer.mLocalPlayer.id);
			break;
		case DeviceDisplay.MEDIA_RENDERER:
			dd.isOpened = true;
			String playerID = dd.getDevice().getIdentity().getUdn().getIdentifierString();
			DMC dmc = mRCPlayer.mPlayerUtils.getDMC(playerID);

			if(dmc == null) {
				dmc = new DMC(mRCPlayer, dd);
				dmc.id = playerID;
				
				mRCPlayer.mPlayerUtils.addDMC(playerID, dmc);
				dmc.getVolume();
			}else{
				if (dmc.isPlaying) {
					dmc.stopRenderer();
					dmc.isPlaying = true;
				}
			}
			dmc.setPlayList(list, pos);
			mRCPlayer.getPlayerInterface().deviceID = playerID;
			mRCPlayer.getPlayerInterface().loadList(dmc);
			break;
		}
		
		mRCPlayer.getPlayerInterface().isOpened = true;
		mRCPlayer.openPlayerInterface();
		mRCPlayer.getPlayerInterface().play(false);
	}
	
}
