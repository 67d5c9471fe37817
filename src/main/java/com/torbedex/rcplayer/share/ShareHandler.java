/*
 * Runs a share dialog that sends one media file, mFileBean, to Facebook or Dropbox. The dialog
 * first shows a destination grid. Step1 then swaps in the form for shareDest and wires its
 * buttons. Facebook moves from a description page to a folder page, where the user picks an
 * existing album or creates a new one first; videos upload straight from the first page. Dropbox
 * browses folders through a stack of names and uploads into the current path, with folder lists
 * arriving through setFolderList and path jumps through closePathView, both posted to the UI
 * thread.
 */
package com.torbedex.rcplayer.share;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.PathView;
import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.adapter.IconListAdapter;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.bean.IconListBean;
import com.torbedex.rcplayer.share.FacebookFileShare.NewFolderCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Stack;

/**
 * One instance keeps the views for both destinations, and Step1 rebinds them each time, so view
 * fields point at whichever layout was inflated last.
 */
public class ShareHandler{
	public PlayerInterface mPlayerInterface;
	public FacebookFileShare mFacebookFileShare;
	public DropboxFileShare mDropboxFileShare;
	private ShareToGridView mShareToGridView;
	private Dialog shareDialog;
	private TextView accountName;
	private ImageView acctPicture;
	private Button buttonBack,buttonNext;
	private TextView dropboxPath;
	private ImageButton dropboxNewFolderButton, dropboxNewFolderOKButton, dropboxFolderSpinner;
	private PathView dropboxPathViewList;
	private TextView tabNewFolder, tabChooseFolder;
	private LinearLayout shareNewFolderLayout, shareChooseFolderLayout;
	private LinearLayout layoutStep1, layoutStep2;
	private ListView folderList;
	private ProgressBar folderListProgress;
	private LinearLayout dropboxPathLayout, dropboxNewFolderLayout;
	private Dialog dropboxPathViewDialog;
	private NotificationManager mNotificationManager;
	private IconListAdapter mIconListAdapter;
	/**
	 * Stays 0 until Step1 runs. The Facebook branch uses 1 for the description page and 2 for the
	 * folder page, and the Next and Back listeners switch on it; the Dropbox branch never sets it.
	 */
	private int shareStep = 0;
	/**
	 * Which Facebook folder tab is active on the folder page: FOLDER_NEW makes Next create an
	 * album before uploading, while FOLDER_CHOOSE uploads into the selected row.
	 */
	private int folderType = FOLDER_CHOOSE;
	private static final int FOLDER_CHOOSE = 0;
	private static final int FOLDER_NEW = 1;
	/**
	 * Must be assigned before Step1, whose Facebook branch reads its media type; both upload paths
	 * take name, source and type from it.
	 */
	public FileBean mFileBean;
	/**
	 * Read by Step1 to pick which half of the form to show, and by setFolderList to decide whether
	 * the Dropbox path spinner applies.
	 */
	public int shareDest = DEST_FACEBOOK;
	public static final int DEST_FACEBOOK = 0;
	public static final int DEST_DROPBOX = 1;
	private String fileDescription = "";
	/**
	 * True while the Dropbox new-folder input replaces the path bar; the toggle listener flips it.
	 */
	private boolean isNewFolder = false;
	/**
	 * Index 0 holds the root "/" and each later entry one folder name, so ["/", "a", "b"] means
	 * /a/b; stack indexes double as row positions in the path-view list.
	 */
	private Stack<String> dropboxPathStack = new Stack<String>();
	/**
	 * Both share helpers get a back reference so their callbacks can reach setFolderList, the
	 * notification methods and the dialog; initShareDialog runs last so shareDialog exists before
	 * any show or dismiss call.
	 */
	public ShareHandler(PlayerInterface pi){
		mPlayerInterface = pi;
		mFacebookFileShare = new FacebookFileShare(mPlayerInterface.mRCPlayer);
		mFacebookFileShare.mShareHandler = this;
		mDropboxFileShare = new DropboxFileShare(mPlayerInterface.mRCPlayer);
		mDropboxFileShare.mShareHandler = this;
		mIconListAdapter = new IconListAdapter(mPlayerInterface.mRCPlayer, android.R.layout.simple_list_item_1);
		mIconListAdapter.layoutID = R.layout.dialog_share_to_folder_item;
		mNotificationManager = (NotificationManager) mPlayerInterface.mRCPlayer.getSystemService(Context.NOTIFICATION_SERVICE);
		initShareDialog();
	}
	/**
	 * Reuses the one Dialog but resets its content, the folder selection and mode and the Dropbox
	 * path stack, so every showing starts at the destination grid and the root path.
	 */
	private void initShareDialog(){
		if(shareDialog == null){
			shareDialog = new Dialog(mPlayerInterface.mRCPlayer);
		}
		shareDialog.setContentView(R.layout.dialog_share_to);
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.setTitle(R.string.share_list_dialog_title);
		mShareToGridView = (ShareToGridView)shareDialog.findViewById(R.id.share_to_grid_view);
		mShareToGridView.init(this, mPlayerInterface.getPlayerType());
		mIconListAdapter.selectedPosition = -1;
		folderType = FOLDER_CHOOSE;
		isNewFolder = false;
		dropboxPathStack.clear();
	}
	public void showShareDialog(){
		// Only a dialog that is not already on screen is reset, so a second call while it is open
		// keeps the user's place.
		if(!shareDialog.isShowing()){
			initShareDialog();
			shareDialog.show();	
		}

	}
	public void dismissShareDialog(){
		if(shareDialog.isShowing()){
			shareDialog.dismiss();			
		}

	}
	/**
	 * Replaces the destination grid with the destination form and rebinds the views for the chosen
	 * branch; shareDest and mFileBean must be set first.
	 */
	public void Step1(){
		shareDialog.setContentView(R.layout.dialog_share_to_layout);
		accountName = (TextView)shareDialog.findViewById(R.id.share_to_account_name);
		acctPicture = (ImageView)shareDialog.findViewById(R.id.share_to_account_picture);
		LinearLayout layoutFacebook = (LinearLayout)shareDialog.findViewById(R.id.share_to_facebook_layout);
		LinearLayout layoutDropbox = (LinearLayout)shareDialog.findViewById(R.id.share_to_dropbox_layout);
		buttonNext = (Button)shareDialog.findViewById(R.id.share_button_next);

		switch(shareDest){
		case DEST_FACEBOOK:
			shareDialog.setTitle(R.string.share_to_facebook_title);
			shareStep = 1;
			layoutDropbox.setVisibility(View.GONE);
			layoutFacebook.setVisibility(View.VISIBLE);
			buttonBack = (Button)shareDialog.findViewById(R.id.share_button_back);
			tabNewFolder = (TextView)shareDialog.findViewById(R.id.share_to_facebook_tab_new_folder);
			tabChooseFolder = (TextView)shareDialog.findViewById(R.id.share_to_facebook_tab_exist_folder);
			layoutStep1 = (LinearLayout)shareDialog.findViewById(R.id.share_to_facebook_step1);
			layoutStep2 = (LinearLayout)shareDialog.findViewById(R.id.share_to_facebook_step2);
			shareNewFolderLayout = (LinearLayout)shareDialog.findViewById(R.id.share_to_facebook_new_folder_layout);
			shareChooseFolderLayout = (LinearLayout)shareDialog.findViewById(R.id.share_to_facebook_folder_list_layout);
			folderList = (ListView)shareDialog.findViewById(R.id.share_to_facebook_folder_list);
			folderListProgress = (ProgressBar)shareDialog.findViewById(R.id.share_to_facebook_folder_progress);
			folderList.setOnItemClickListener(onFacebookItemClickListener);
			acctPicture.setVisibility(View.VISIBLE);
			// Name and picture come from the source device's Facebook media source rather than
			// from the share helper.
			String facebookAccount = mPlayerInterface.mRCPlayer.getSourceDevice().mFacebookMediaSource.accountName;
			Bitmap facebookPicture = mPlayerInterface.mRCPlayer.getSourceDevice().mFacebookMediaSource.accountPicture;
			acctPicture.setImageBitmap(facebookPicture);
			accountName.setText(facebookAccount);
			//videos are uploaded without choosing a folder
			if(mFileBean.mediaType == FileBean.TYPE_VIDEO)
				buttonNext.setText(mPlayerInterface.mRCPlayer.getString(R.string.share_to_btn));
			initFacebookClickEvent();
			break;
		case DEST_DROPBOX:
			shareDialog.setTitle(R.string.share_to_dropbox_title);
			dropboxPath = (TextView)shareDialog.findViewById(R.id.share_to_dropbox_path);
			dropboxNewFolderButton = (ImageButton)shareDialog.findViewById(R.id.share_to_dropbox_new_folder_button);
			dropboxNewFolderOKButton = (ImageButton)shareDialog.findViewById(R.id.share_to_dropbox_new_folder_ok);
			dropboxFolderSpinner = (ImageButton)shareDialog.findViewById(R.id.share_to_dropbox_folder_spinner);
			dropboxPathLayout = (LinearLayout)shareDialog.findViewById(R.id.share_to_dropbox_folder_path_layout);
			dropboxNewFolderLayout = (LinearLayout)shareDialog.findViewById(R.id.share_to_dropbox_new_folder_layout);
			folderList = (ListView)shareDialog.findViewById(R.id.share_to_dropbox_folder_list);
			folderListProgress = (ProgressBar)shareDialog.findViewById(R.id.share_to_dropbox_folder_progress);
			folderList.setOnItemClickListener(onDropboxItemClickListener);
			// A fresh path-view dialog is built each time the Dropbox form opens, and PathView
			// gets this handler so a tapped row can call closePathView.
			dropboxPathViewDialog = new Dialog(mPlayerInterface.mRCPlayer);
			dropboxPathViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dropboxPathViewDialog.setContentView(R.layout.path_view);
			dropboxPathViewList = (PathView)dropboxPathViewDialog.findViewById(R.id.path_view_list);
			dropboxPathViewList.mShareHandler = this;
			layoutFacebook.setVisibility(View.GONE);
			layoutDropbox.setVisibility(View.VISIBLE);
			acctPicture.setVisibility(View.GONE);
			String dropboxAccout = mDropboxFileShare.mDropboxHandler.accountName;
			accountName.setText(dropboxAccout);
			// initShareDialog cleared the stack, so the root is pushed here; the spinner starts
			// disabled because the root has no parent to jump to.
			dropboxPathStack.add("/");
			dropboxPath.setText(dropboxPathStack.peek());
			dropboxFolderSpinner.setEnabled(false);
			dropboxFolderSpinner.setAlpha(.3f);
			buttonNext.setText(mPlayerInterface.mRCPlayer.getString(R.string.share_to_btn));
			initDropboxClickEvent();
			break;
		}
	}
	/**
	 * Moves the Facebook form to the folder page, capturing the description now because the page
	 * holding it is hidden next.
	 */
	private void Step2(){
		layoutStep1.setVisibility(View.GONE);
		layoutStep2.setVisibility(View.VISIBLE);
		EditText folderName = (EditText)shareDialog.findViewById(R.id.share_to_facebook_folder_name);
		switch(shareDest){
		case DEST_FACEBOOK:
			EditText etDescription = (EditText)shareDialog.findViewById(R.id.share_to_facebook_description);
			fileDescription = etDescription.getText().toString();
			folderName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			buttonBack.setVisibility(View.VISIBLE);
			break;
		}
		shareStep = 2;
		buttonNext.setText(mPlayerInterface.mRCPlayer.getString(R.string.share_to_btn));
	}		
	private void initFacebookClickEvent(){
		buttonNext.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(shareStep){
				case 1:
					// A video goes straight to upload with a null folder id, skipping Step2, so the
					// description is read here.
					if(shareDest == ShareHandler.DEST_FACEBOOK && mFileBean.mediaType == FileBean.TYPE_VIDEO) {
						fileDescription = ((EditText)shareDialog.findViewById(R.id.share_to_facebook_description)).getText().toString();
						uploadFacebookFile(null);
					} else
						Step2();
					break;
				case 2:
					// A new album is created first and the upload starts only from its callback,
					// using the returned ID; on an error nothing is uploaded and a toast is shown.
					if(folderType == FOLDER_NEW){
						EditText folderName = (EditText)shareDialog.findViewById(R.id.share_to_facebook_folder_name);
						EditText folderDescription = 
								(EditText)shareDialog.findViewById(R.id.share_to_facebook_folder_description);
						if(isFolderNameValid(folderName.getText().toString())){
							String folderNameValue = folderName.getText().toString();
							String folderDescriptionValue = folderDescription.getText().toString();
							mFacebookFileShare.newFolder(folderNameValue, folderDescriptionValue, new NewFolderCallback() {			
								@Override
								public void onPostExecute(String facebookFolderId, FacebookRequestError err) {
									if (err == null)
						    			uploadFacebookFile(facebookFolderId);
						    		else{
						    			String msg = mPlayerInterface.mRCPlayer.getString(R.string.share_file_add_folder_fail);
						    			showToast(msg, Toast.LENGTH_LONG);
						    		}
								}
							});
						}
						else{
							String errorMsg = mPlayerInterface.mRCPlayer.getString(R.string.share_to_foldr_name_empty);
							showToast(errorMsg, Toast.LENGTH_LONG);
						}
					}
					else{
						// Rows built by setFolderList store the folder path in obj, which is used
						// here as the Facebook folder ID; the selected row is the default album or
						// the last tapped one.
						String folderID = (String)mIconListAdapter.getItem(mIconListAdapter.selectedPosition).obj;
						uploadFacebookFile(folderID);
					}
					break;
				}
			}
			
		});
		buttonBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(shareStep){
				// Back acts only on the folder page, returning to the description page and
				// restoring the Next label.
				case 2:
					layoutStep2.setVisibility(View.GONE);
					layoutStep1.setVisibility(View.VISIBLE);
					buttonBack.setVisibility(Button.INVISIBLE);
					buttonNext.setText(mPlayerInterface.mRCPlayer.getString(R.string.dialog_btn_next));
					shareStep = 1;
					break;
				}
			}
		});
		tabNewFolder.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The new-folder tab ignores taps unless the folder page is showing.
				if(shareStep != 2)
					return;
				tabNewFolder.setBackgroundColor(Color.parseColor("#3a88a4"));
				tabChooseFolder.setBackgroundColor(Color.TRANSPARENT);
				shareChooseFolderLayout.setVisibility(View.GONE);
				shareNewFolderLayout.setVisibility(View.VISIBLE);
				folderType = FOLDER_NEW;
			}
		});
		tabChooseFolder.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				tabChooseFolder.setBackgroundColor(Color.parseColor("#3a88a4"));
				tabNewFolder.setBackgroundColor(Color.TRANSPARENT);
				shareNewFolderLayout.setVisibility(View.GONE);
				shareChooseFolderLayout.setVisibility(View.VISIBLE);
				folderType = FOLDER_CHOOSE;
				// Hides the keyboard that may still be up from typing a new folder name.
				InputMethodManager imm = (InputMethodManager)mPlayerInterface.mRCPlayer.
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
	private void initDropboxClickEvent(){
		dropboxNewFolderButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!isNewFolder){
					dropboxNewFolderButton.setBackgroundColor(Color.parseColor("#3a88a4"));
					isNewFolder = true;
					dropboxPathLayout.setVisibility(View.GONE);
					dropboxNewFolderLayout.setVisibility(View.VISIBLE);
					// Next stays disabled while the name input is shown and is re-enabled when the
					// toggle returns to the path bar.
					buttonNext.setEnabled(false);
				}else{
					dropboxNewFolderButton.setBackgroundColor(Color.TRANSPARENT);
					isNewFolder = false;
					dropboxPathLayout.setVisibility(View.VISIBLE);
					dropboxNewFolderLayout.setVisibility(View.GONE);
					buttonNext.setEnabled(true);
				}
			}
		});
		dropboxNewFolderOKButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				EditText newFolderName = (EditText)shareDialog.findViewById(R.id.share_to_dropbox_new_folder_name);
				// The name is trimmed, and a blank name makes the click do nothing.
				String folderName = newFolderName.getText().toString().trim();
				if(folderName.length() > 0){
					folderListProgress.setVisibility(View.VISIBLE);
					folderList.setVisibility(View.GONE);
					newFolderName.setText("");
					// The programmatic toggle click closes the input and re-enables Next; the
					// progress bar shown above is hidden again by setFolderList.
					dropboxNewFolderButton.performClick();
					InputMethodManager imm = (InputMethodManager)mPlayerInterface.mRCPlayer.
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mDropboxFileShare.newFolder(getDropboxCurrentPath(), folderName);
				}
			}
		});
		dropboxFolderSpinner.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dropboxPathViewList.clearItem();
				// Lists each ancestor of the current folder, skipping the last stack entry. For
				// ["/", "a", "b"] the rows are "/" and "/a", and their positions 0 and 1 match the
				// stack indexes that closePathView expects.
				String[] pathArr = Arrays.copyOf(dropboxPathStack.toArray(), 
						dropboxPathStack.size(), String[].class);
				String path = "";
				for(int i = 0;i < pathArr.length - 1; i++){
					if(i == 0){
						dropboxPathViewList.addItem("/", "/");
					}else{
						path += "/" + pathArr[i];
						dropboxPathViewList.addItem(path, path);
					}
				}
				dropboxPathViewList.notifyOnDataChange();
				dropboxPathViewDialog.show();
			}
			
		});
		// Dropbox has no second page: Next uploads at once into the path the stack describes.
		buttonNext.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				uploadDropboxFile(getDropboxCurrentPath());
			}
			
		});
	}
	/**
	 * Builds the file name as title plus "." plus subName, and uses the local path or the URL as
	 * the source depending on location. Images go into folderID, while videos ignore it. Other
	 * media types upload nothing, yet the toast still shows and the dialog still closes.
	 */
	protected void uploadFacebookFile(String folderID){
		Context context = mPlayerInterface.mRCPlayer;
		Toast.makeText(context, context.getString(R.string.share_file_start), Toast.LENGTH_LONG).show();		
    	String fileName = mFileBean.title + "." + mFileBean.subName;
    	String source;
    	if(mFileBean.location == FileBean.LOCATION_LOCAL)
    		source = mFileBean.localPath;
    	else
    		source = mFileBean.url;
    	if(fileDescription == null)
    		fileDescription = "";
		switch(mFileBean.mediaType){
		case FileBean.TYPE_IMAGE:
			if(mFileBean.location == FileBean.LOCATION_LOCAL)
				mFacebookFileShare.uploadPhoto(folderID, fileDescription, fileName, source);
			else
				mFacebookFileShare.uploadHttpPhoto(folderID, fileDescription, fileName, source);
			break;
		case FileBean.TYPE_VIDEO:
			if(mFileBean.location == FileBean.LOCATION_LOCAL)
				mFacebookFileShare.uploadVideo(fileDescription, fileName, source);
			else
				mFacebookFileShare.uploadHttpVideo(fileDescription, fileName, source);
			break;
		}
		dismissShareDialog();
	}
	protected void uploadDropboxFile(String destPath){
		Context context = mPlayerInterface.mRCPlayer;
		Toast.makeText(context, context.getString(R.string.share_file_start), Toast.LENGTH_LONG).show();		
		mDropboxFileShare.uploadFiles(mFileBean, destPath);
		dismissShareDialog();
	}
	/**
	 * Keeps the digits after the seventh of the millisecond clock. A 13-digit time such as
	 * 1234567891234 gives "891234", so IDs fall in 0 to 999999 and repeat every million
	 * milliseconds.
	 */
	public int getNotifyID(){
		Date date = new Date();
    	Long tsLong = date.getTime();
    	String tsStr = tsLong.toString();
    	tsStr = tsStr.substring(7);
    	int notifyId = Integer.parseInt(tsStr);
    	return notifyId;
	}
	/**
	 * May be called off the UI thread, so the rebuild is posted to it. Each folder becomes a row
	 * whose obj is its path. A row titled like AppConfig.facebookDefalutAlbumName is preselected,
	 * and the last match wins; with no match the selection stays -1.
	 */
	public void setFolderList(final ArrayList<ShareFolder> list){
		mPlayerInterface.mRCPlayer.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mIconListAdapter.clear();
				ArrayList<IconListBean> ilbList = new ArrayList<IconListBean>();
				int defalutPos = -1;
				for(int i = 0;i < list.size(); i++){
					IconListBean ilb = new IconListBean();
					// The folder icon bitmap is decoded again for every row.
					ilb.icon = BitmapFactory.decodeResource(
							mPlayerInterface.mRCPlayer.getResources(), R.drawable.ic_folder_thumbnail);
					ilb.title = list.get(i).name;
					ilb.obj = list.get(i).path;
					ilbList.add(ilb);
					if(ilb.title.equals(AppConfig.facebookDefalutAlbumName))
						defalutPos = i;
				}	
				mIconListAdapter.setList(ilbList);
				mIconListAdapter.selectedPosition = defalutPos;
				folderList.setAdapter(mIconListAdapter);
				folderListProgress.setVisibility(View.GONE);
				folderList.setVisibility(View.VISIBLE);
				// Re-enables Next, which the Dropbox listeners disabled while the list was
				// loading.
				buttonNext.setEnabled(true);
				// The path spinner is usable only below the root, meaning the stack holds more
				// than one entry.
				if(shareDest == DEST_DROPBOX){
					if(dropboxPathStack.size() > 1){
						dropboxFolderSpinner.setEnabled(true);
						dropboxFolderSpinner.setAlpha(1.0f);
					}else{
						dropboxFolderSpinner.setEnabled(false);
						dropboxFolderSpinner.setAlpha(0.3f);
					}
				}
			}
			
		});

	}
	
	private android.widget.AdapterView.OnItemClickListener onFacebookItemClickListener = 
			new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			// Only records the tap; the Facebook Next listener reads the selection when uploading.
			mIconListAdapter.selectedPosition = pos;
			mIconListAdapter.notifyDataSetChanged();             		
		}            	
    };
    
	/**
	 * Repeated calls with the same notifyId update one notification entry, so a single upload's
	 * progress stays in one place; the bar is determinate, showing percent out of max.
	 */
	protected void showNotification(int percent, int max,int notifyId, String fileName) {
    	Notification.Builder mBuilder = new Notification.Builder(mPlayerInterface.mRCPlayer);
    	String title = mPlayerInterface.mRCPlayer.getString(R.string.share_file_uploading) 
    			+ " (" + percent + "%)";
		mBuilder.setContentTitle(title)
		    .setContentText(fileName)
		    .setProgress(max, percent, false)
		    .setSmallIcon(R.drawable.ic_upload);
		// Will display the notification in the notification bar
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
	protected void clearNotification(int notifyId){
		mNotificationManager.cancel(notifyId);
	}
	/**
	 * Uses the Facebook message and refresh views. Refresh hides them, shows the progress bar and
	 * requests the Facebook folder list again with the active session.
	 */
	protected void showFolderListError(String msg){
		folderListProgress.setVisibility(View.GONE);
		folderList.setVisibility(View.GONE);
		final TextView errorTextView = (TextView)shareDialog.findViewById(R.id.share_to_facebook_folder_message);
		final Button refreshButton = (Button)shareDialog.findViewById(R.id.share_to_facebook_folder_refresh);
		errorTextView.setVisibility(View.VISIBLE);
		errorTextView.setText(msg);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				errorTextView.setVisibility(View.GONE);
				refreshButton.setVisibility(View.GONE);
				folderListProgress.setVisibility(View.VISIBLE);
				mFacebookFileShare.getShareFolderList(Session.getActiveSession());
			}
			
		});
	}
	/**
	 * A null name, or one that is empty after trimming, is rejected.
	 */
	private boolean isFolderNameValid(String name){
		if(name == null || name.trim().length() == 0)
			return false;
		return true;
	}
	public void showToast(String msg, int duration){
		Context context = mPlayerInterface.mRCPlayer;
		Toast.makeText(context, msg, duration).show();
	}
	private android.widget.AdapterView.OnItemClickListener onDropboxItemClickListener = 
			new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			// Pushes the tapped folder's title and reloads the list for the deeper path; Next
			// stays disabled until setFolderList finishes.
			IconListBean ilb = mIconListAdapter.getItem(pos);
			dropboxPathStack.add(ilb.title);
			// With the root always at the bottom, the label after a push shows "> " followed by
			// the newest folder name only, not the full path.
			if(dropboxPathStack.size() > 1)
				dropboxPath.setText("> " + dropboxPathStack.peek());
			else
				dropboxPath.setText(dropboxPathStack.peek());
			folderListProgress.setVisibility(View.VISIBLE);
			folderList.setVisibility(View.GONE);
			buttonNext.setEnabled(false);
			mDropboxFileShare.getShareFolderList(getDropboxCurrentPath());
		}            	
    };
    /**
     * Joins the entries above the root with slashes: ["/"] gives "/" and ["/", "a", "b"] gives
     * "/a/b".
     */
    private String getDropboxCurrentPath(){
		String path = "/";
		if(dropboxPathStack.size() > 1){
			path = "";
			for(int i = 1;i < dropboxPathStack.size(); i++){
				path += "/" + dropboxPathStack.get(i);
			}
			return path;
		}else
			return path;
	}
    /**
     * pos is the stack index to return to. The method pops size-1-pos entries, so with a stack of
     * size 3 and pos 0, two names are removed and only the root remains. It then reloads that
     * folder's list and closes the path view.
     */
    public void closePathView(final int pos){
		mPlayerInterface.mRCPlayer.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				folderListProgress.setVisibility(View.VISIBLE);
				folderList.setVisibility(View.GONE);
				buttonNext.setEnabled(false);
				int diff = dropboxPathStack.size() - 1 - pos;
				for(int i = 0;i < diff; i++){
					dropboxPathStack.pop();
				}
				mDropboxFileShare.getShareFolderList(getDropboxCurrentPath());
				dropboxPathViewDialog.dismiss();
			}
		});
	} 
}
