/*
 * Lists, creates and uploads into Dropbox folders for the player, running each network call on the
 * AsyncTask thread pool. goStep1 has to run first: it stores the DropboxHandler that the other
 * calls read, and it calls mShareHandler, which must already be set from outside. Results come
 * back through ShareHandler callbacks (folder list, upload notifications) and Toasts on the
 * RCPlayer context. Creating a folder reloads the listing of its parent path.
 */
package com.torbedex.rcplayer.share;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.torbedex.dropbox.DropboxError;
import com.torbedex.dropbox.DropboxFile;
import com.torbedex.dropbox.DropboxHandler;
import com.torbedex.dropbox.GetEntries;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.utils.JComparotor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DropboxFileShare {
	
	public ShareHandler mShareHandler;
	public DropboxHandler mDropboxHandler;
	private RCPlayer mRCPlayer;
	/**
	 * The same list instance is cleared at the start of each listing, refilled in the callback and
	 * passed to setFolderList.
	 */
	public ArrayList<ShareFolder> shareFolderList = new ArrayList<ShareFolder>();
	
	public DropboxFileShare(RCPlayer rcp) {
		mRCPlayer = rcp;
	}
	
	public void goStep1(DropboxHandler dbh) {
		String rootDir = "/";
		mDropboxHandler = dbh;
		mRCPlayer.mDropboxFileShare = null;
		mShareHandler.Step1();
		getShareFolderList(rootDir);
	}
	
	public void getShareFolderList(String path) {
		// The list is cleared before the link check, so on an unlinked session it stays empty and
		// setFolderList is never called.
		shareFolderList.clear();
		if(mDropboxHandler.mDropboxAPI.getSession().isLinked()) {
			GetEntries getEntries = new GetEntries(mRCPlayer.mDropboxHandler.mDropboxAPI, path, new GetEntries.Callback() {
				
				@Override
				public void onPostExecute(List<DropboxFile> dirList, List<DropboxFile> fileList,
						DropboxError error) {
					// Only directories are turned into ShareFolder entries; fileList and error are
					// not used.
					for(int i=0;i < dirList.size();i++) {
						String path = dirList.get(i).dmsPath;
						String name = dirList.get(i).name;
						ShareFolder sh = new ShareFolder(path, name);
						shareFolderList.add(sh);
					}
					Collections.sort(shareFolderList, new JComparotor());
					mShareHandler.setFolderList(shareFolderList);
				}
				
				@Override
				public void onCanceled() {
				}
			});
			getEntries.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	public void newFolder(String currentPath, String name) {
		if(mDropboxHandler.mDropboxAPI.getSession().isLinked()) {
			CreateFolderTask createFolderTask = new CreateFolderTask();
			createFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentPath, name);
		}
	}

	public void uploadFiles(FileBean fb, String destPath) {
		UploadTask ut = new UploadTask(fb, destPath);
		ut.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public class UploadTask extends AsyncTask<String, Long, Boolean> {
		
		private String destPath;
		private FileBean fileBean;
		private String mErrorMsg;
		private int notifyId;
		
		public UploadTask(FileBean fb, String dest) {
			fileBean = fb;
			destPath = dest;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			InputStream is = null;
			// Each upload takes its own notification id, so concurrent uploads show separate
			// progress notifications.
			notifyId = mShareHandler.getNotifyID();
			try {
				long contentLen = 0;
				// location 1: the file is stored on the device, otherwise it is read from its URL
				if(fileBean.location == FileBean.LOCATION_LOCAL) {
					File file = new File(fileBean.localPath);
					is = new FileInputStream(file);
					contentLen = file.length();
				} else {
					URL url = new URL(fileBean.url);
					is = url.openStream();
					// The length comes from a second connection; getContentLength returns -1 when
					// the server sends no length.
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					contentLen = connection.getContentLength();
					connection.disconnect();
				}
				// For example, destPath "/Music", title "song" and subName "mp3" give
				// "/Music/song.mp3", which overwrites any existing file there.
				String path = destPath+"/"+fileBean.title+"."+fileBean.subName;
				DropboxAPI.UploadRequest request = mDropboxHandler.mDropboxAPI.putFileOverwriteRequest(path, is, contentLen, new ProgressListener() {
					
					@Override
					public void onProgress(long bytes, long total) {
						// For example, 250 of 1000 bytes gives 25; with the 500 ms interval the
						// notification updates about twice a second.
						int progress = (int) (bytes / (float) total * 100);
						String title = fileBean.title + "." + fileBean.subName;
						mShareHandler.showNotification(progress, 100, notifyId, title);
					}
					
					@Override
					public long progressInterval() {
						return 500;
					}
				});
				
				if(request != null){
					request.upload();
				}
			} catch (DropboxException e) {
				if(e.getMessage() != null) {
					mErrorMsg = e.getMessage();
				} else {
					mErrorMsg = "Unknown Error";
				}
			} catch (FileNotFoundException e) {
				mErrorMsg = "File not found";
			} catch (MalformedURLException mue) {
				mErrorMsg = "Wrong URL format";
			} catch (IOException e) {
				mErrorMsg = "Unknown Error";
			} finally {
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						mErrorMsg = "Unknown Error";
					}
				}
			}
			
			// Success means no catch set mErrorMsg, so a failed close also reports failure even
			// after a finished upload.
			return mErrorMsg == null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_upload_file_complete), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mRCPlayer, mErrorMsg, Toast.LENGTH_LONG).show();
			}
			// The progress notification is removed whether the upload succeeded or not.
			mShareHandler.clearNotification(notifyId);
		}
	}
	
	public class CreateFolderTask extends AsyncTask<String, Long, String> {
		private boolean failed = false;

		@Override
		protected String doInBackground(String... params) {
			String currentPath = params[0];
			String path = currentPath;
			// At the root no extra slash is added: "/" with "New" gives "/New", while "/Music"
			// gives "/Music/New".
			if(path.equals("/")) {
				path += params[1];
			} else {
				path += "/"+params[1];
			}
			try {
				mDropboxHandler.mDropboxAPI.createFolder(path);
			} catch (DropboxException e) {
				e.printStackTrace();
				failed = true;
			}
			// The parent path is returned, not the new folder, so onPostExecute reloads the folder
			// that should now contain it.
			return currentPath;
		}
		
		@Override
		protected void onPostExecute(String path) {
			super.onPostExecute(path);
			if (failed)
				Toast.makeText(mRCPlayer, mRCPlayer.getString(R.string.share_file_add_folder_fail), Toast.LENGTH_LONG).show();
			// The listing reloads even when creation failed, after the failure Toast.
			getShareFolderList(path);
		}
		
	}
}
