/*
 * Finds SMB hosts for the source list and browses their folders. refreshSamba clears the list,
 * probes each saved profile with isActive and starts a network scan with listHosts; both paths add
 * hosts that are not already listed. The isSacnning flag blocks overlapping refreshes until the
 * scan finishes without error or stopListHost is called. getHostFiles loads a folder of
 * mSambaHost, which a caller must set beforehand, turns the entries into FileBeans (folders first)
 * and hands them to the file browser. Login failures open a logon dialog, which stores the
 * credentials, saves the profile through setLogon and reloads the host.
 */
package com.torbedex.rcplayer.devlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedex.rcplayer.FileBrowser;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.utils.JComparotor;
import com.torbedex.rcplayer.utils.MediaUtils;
import com.torbedex.smb.SambaError;
import com.torbedex.smb.SambaHost;
import com.torbedex.smb.SambaProfile;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;

public class SambaMediaSource  {

	private SourceDevice mSourceDevice;
	private RCPlayer mRCPlayer;
	/**
	 * Set by other code; getHostFiles does nothing while it is null, but setLogon, cancelLoadFile
	 * and the logon dialog use it directly.
	 */
	public SambaHost mSambaHost;
	private FileBrowser mFileBrowser;
	private AlertDialog logonDialog;
	public static final String Anonymous = "anonymous";
	public boolean isSacnning = false;
	/**
	 * A separate instance used only for scanning, so that stopListHost can stop that scan.
	 */
	private SambaHost sambaHostAction = new SambaHost();
	/**
	 * Remembered so that cancelLoadFile can report which path was abandoned.
	 */
	private String loadingPath = "";

	public SambaMediaSource(Context context, SourceDevice sd) {
		mSourceDevice = sd;
		mRCPlayer = (RCPlayer) context;
		mFileBrowser = mRCPlayer.getFileBrowser();
	}
	/**
	 * Ignored while a scan runs; only an error-free scan finish or stopListHost clears the flag.
	 */
	public void refreshSamba(){
		if(!isSacnning){
			isSacnning = !isSacnning;
			mSourceDevice.getSambaDeviceList().clear();

			for(int i = 0; i < SambaProfile.getProfileList().size(); i++){
				final SambaHost sh = SambaProfile.getProfileList().get(i);
				sh.isActive(new SambaHost.HostActiveCallback(){
					public void onPostExecute(SambaHost sambaHost, boolean isActive){
						if(isActive)
						{
							SambaHost foundHost;

							// When the probe reports the same host name, the saved profile object
							// is kept instead of the one returned.
							if(sh.hostName.equals(sambaHost.hostName)){
								foundHost = sh;
							}else{
								foundHost = sambaHost;
							}
							// Hosts are skipped when they are already listed, with the same IP and
							// name, or when their name is empty.
							if(!isAlreadyExist(foundHost) && foundHost!= null && foundHost.hostName.length() > 0)
							{
								mSourceDevice.addSambaHost(foundHost);
							}
						}
					}
				});
			}
			
			sambaHostAction.listHosts(mRCPlayer, new SambaHost.ListHostsCallback(){
				public void onProgressUpdate(SambaHost sambaHost){
					
					// A scanned host matching a saved profile by both name and IP is left to the
					// profile probe above. For example, the same name at a different IP is still
					// added.
					SambaHost sh = SambaProfile.getProfileByName(sambaHost.hostName);
					boolean isExist = false;
					if(sh!= null && sh.hostIP.equals(sambaHost.hostIP)){isExist = true;}
					if(!isExist)
					{
						if(!isAlreadyExist(sambaHost) && sambaHost != null && sambaHost.hostName.length() > 0)
						{
							mSourceDevice.addSambaHost(sambaHost);
						}
					}
				}
				// Only an error-free finish clears the scan flag and the adapter's isSambaRefresh
				// and then redraws the list.
				public void onPostExecute(List<SambaHost> sambaHostList, SambaError errorMessage){
					if(errorMessage == null)
					{
						isSacnning = false;
						mSourceDevice.listAdapter.isSambaRefresh = false;
						mSourceDevice.refreshList();
					}

					
				}
			});
		}
	}
	/**
	 * Both IP and name must match; the same IP under a new name counts as a new host.
	 */
	public boolean isAlreadyExist(SambaHost sambaHost){
		for(int i = 0; i < mSourceDevice.getSambaDeviceList().size(); i++){
			SambaHost sh = mSourceDevice.getSambaDeviceList().get(i).sambaHost;
			if(sh.hostIP.equals(sambaHost.hostIP) & sh.hostName.equals(sambaHost.hostName)){
				return true;
			}
		}
		return false;
	}

	public void getHostFiles(String path){
		if(mSambaHost != null){
			loadingPath = path;
			mSambaHost.loadFolder(path, mRCPlayer, new SambaHost.LoadFolderCallback(){

				public void onPostExecute(ArrayList<SmbFile> smbFileList, SambaError errorMessage){
					
					if(errorMessage==null) {
						try{
							String [] splitStr ;	
							String ip = SambaHost.getIPAddress(mRCPlayer);
							ArrayList<FileBean> folderList = new ArrayList<FileBean>();
							ArrayList<FileBean> fileList = new ArrayList<FileBean>();
							ArrayList<FileBean> fbList = new ArrayList<FileBean>();	
							for(int i=0; i<smbFileList.size(); i++){	
								SmbFile smbFile = smbFileList.get(i);
								FileBean fb = new FileBean();
								fb.location = FileBean.LOCATION_SAMBA;
								// Directory names from SmbFile end in "/", so "Music/" becomes
								// "Music".
								fb.title = smbFile.getName().replace("/", "");	
								if(smbFile.isDirectory()) {
									fb.sambaPath = fb.title;
									fb.mediaType = FileBean.TYPE_FOLDER;
									// hide administrative shares ($) at the root
									if(!path.equals("/") || !fb.title.contains("$") )
									{
										folderList.add(fb);
									}
								}
								if(smbFile.isFile()) {
									String fileName = smbFile.getName(); 
									splitStr = smbFile.getParent().split(mSambaHost.hostIP);
									String parentPath = splitStr[splitStr.length-1];									
									fb.sambaPath = parentPath.substring(0, parentPath.length()-1);
									// The playable URL points at this device's own IP and carries
									// the URL-encoded SMB path and the host's profileID.
									fb.url = "http://" + ip + ":7871/index.html?" + "Path=" + URLEncoder.encode(smbFile.getPath(), "UTF-8") + "&ProfileID=" + mSambaHost.profileID; 
									// The extension is the text after the last dot, and the title
									// is the remaining pieces joined by dots: "a.b.mp3" gives
									// subName "mp3" and title "a.b". A name with no dot gets an
									// empty title.
									splitStr = fileName.split("\\.");
									String [] splitTitle = fb.title.split("\\.");
									fb.subName = splitStr[splitStr.length-1];
									String tmpTitle = "";
									for(int j=0;j<splitTitle.length-1;j++){
										if(j==0)
										{
											tmpTitle += splitTitle[j] ;
										}
										else
										{
											tmpTitle += "." + splitTitle[j]; 
										}
									}

									fb.title = tmpTitle;
									fb.mediaType = MediaUtils.getFileType(fb.subName);
									
									if(fb.mediaType == FileBean.TYPE_MUSIC)
									{
										fb.artist = null;
										fb.songTitle = fb.title;
										fb.album = null;
									}										
									// Files that getFileType reports as TYPE_OTHER are dropped.
									if(fb.mediaType != FileBean.TYPE_OTHER)
									{
										fileList.add(fb);
									}
								}
							}
							// Each group is sorted on its own, so folders always come before
							// files.
							Collections.sort(folderList, new JComparotor());					
							Collections.sort(fileList, new JComparotor());
							fbList.addAll(folderList);
							fbList.addAll(fileList);

							mFileBrowser.finishList(fbList, path, false);
							mSourceDevice.refreshList();
						}catch (SmbAuthException e) {
							SambaError error = new SambaError(SambaError.ACCESS_IS_DENIED, "Samba Auth Error");
							showErrorDialog(error.errorMessage);

						}catch (Exception e) { 
							SambaError error = new SambaError(SambaError.OTHER_ERRORS, "Unknown Error");
							showErrorDialog(error.errorMessage);

						}
					}
					else if(errorMessage.errorCode == SambaError.ACCESS_IS_DENIED
							|| errorMessage.errorCode == SambaError.LOGON_FAILURE
							|| errorMessage.errorCode == SambaError.OTHER_ERRORS)
					{
						showLogonDialog(errorMessage.errorMessage);
					}else {
						showErrorDialog(errorMessage.errorMessage);
					}
				}

			});
		}

	}

	/**
	 * A null title falls back to the change-user string. On login, the credentials are written
	 * into mSambaHost, setLogon saves the profile, and setSambaDevice reloads the host.
	 */
	public void showLogonDialog(String title){
		View view = LayoutInflater.from(mRCPlayer).inflate(R.layout.dialog_samba_logon, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mRCPlayer);
		dialog.setView(view);

		dialog.setTitle(title==null?mRCPlayer.getString(R.string.samba_change_user):title);
		dialog.setPositiveButton(mRCPlayer.getString(R.string.dialog_btn_login), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The views are looked up through the logonDialog field, which holds the most
				// recently created dialog.
				CheckBox anonymousCheckBox = (CheckBox)logonDialog.findViewById(R.id.samba_logon_anonymous_value);
				EditText accountInput = (EditText)logonDialog.findViewById(R.id.samba_logon_account_value);
				EditText passwordInput = (EditText)logonDialog.findViewById(R.id.samba_logon_password_value);

				if(anonymousCheckBox.isChecked())
				{
					mSambaHost.account = Anonymous;
					mSambaHost.password = "";
				}else{
					mSambaHost.account = accountInput.getText().toString();
					mSambaHost.password = passwordInput.getText().toString();
				}
				mSambaHost.isLogon = false;
				setLogon();
				mSourceDevice.hideSlidingMenu();
				mFileBrowser.setSambaDevice();
			}
		});
		dialog.setNegativeButton(mRCPlayer.getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancel selects item 1 of the source list.
				mSourceDevice.setSelectedItem(1, true);
				logonDialog.dismiss();
			}
		});

		logonDialog = dialog.create();			
		logonDialog.show();
		// Back or outside-touch cancelling reselects item 1 only when the host is not logged on.
		logonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(!mSambaHost.isLogon)
				{
					mSourceDevice.setSelectedItem(1, true);
				}
			}
		});
		final CheckBox anonymousCheckBox = (CheckBox)logonDialog.findViewById(R.id.samba_logon_anonymous_value);
		TextView anonymousTextView = (TextView)logonDialog.findViewById(R.id.samba_logon_anonymous_text);
		final EditText accountInput = (EditText)logonDialog.findViewById(R.id.samba_logon_account_value);
		final EditText passwordInput = (EditText)logonDialog.findViewById(R.id.samba_logon_password_value);
		final LinearLayout acctLayout = (LinearLayout)logonDialog.findViewById(R.id.samba_logon_account_layout);
		final LinearLayout passwdLayout = (LinearLayout)logonDialog.findViewById(R.id.samba_logon_password_layout);

		// Checking hides both fields, clears them and hides the keyboard; unchecking shows the
		// fields and the keyboard. Both keyboard actions are delayed 100 ms.
		anonymousCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				final InputMethodManager imm = (InputMethodManager) mRCPlayer.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(isChecked){
					accountInput.setText("");
					passwordInput.setText("");
					acctLayout.setVisibility(View.GONE);
					passwdLayout.setVisibility(View.GONE);
					accountInput.postDelayed(new Runnable(){
						public void run() {
							imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
						}
					}, 100);
				}else{
					acctLayout.setVisibility(View.VISIBLE);
					passwdLayout.setVisibility(View.VISIBLE);
					accountInput.requestFocusFromTouch();
					accountInput.postDelayed(new Runnable(){
						public void run() {
							imm.showSoftInput(accountInput, 0);
						}
					}, 100);
				}
			}
		});
		anonymousTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// performClick toggles the box and fires the listener above, so tapping the label
				// behaves like tapping the box.
				anonymousCheckBox.performClick();
			}
		});

	}


	private void showErrorDialog(String message){
		String positive = mRCPlayer.getString(R.string.dialog_btn_ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(mRCPlayer);
		builder.setMessage(message);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Ends the pending listing with no files and no path.
				mFileBrowser.finishList(null, null, true);
			}
		});
		AlertDialog ad = builder.create();
		// The dialog can only be closed with its button, so finishList always runs.
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}
	public void setLogon(){
		mSambaHost.isLogon = true;
		// profileID 0 means the host is not yet saved: it is stored under its host name, and
		// mSambaHost is replaced by the object addProfile returns.
		if(mSambaHost.profileID == 0)
		{
			mSambaHost.profileName = mSambaHost.hostName;
			mSambaHost = SambaProfile.addProfile(mSambaHost);
		}else
		{
			SambaProfile.setProfile(mSambaHost);
		}
		mSourceDevice.refreshList();
	}
	public void cancelLoadFile(){
		if(mSambaHost.loadFolderAsyncTask != null)
		{
			mSambaHost.loadFolderAsyncTask.cancel(true);
		}
		// The root "/" is reported to finishList as a null path.
		if("/".equals(loadingPath)){
			loadingPath = null;
		}
		mFileBrowser.finishList(null, loadingPath, true);
	}
	public void stopListHost(){
		if(sambaHostAction != null)
		{
			// sambaHostAction is created with the object, so this branch runs whenever this method
			// is called.
			isSacnning = false;
			sambaHostAction.stopListHosts();
		}
	}

}
