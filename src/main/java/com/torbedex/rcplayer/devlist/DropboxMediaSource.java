/*
 * Lists a Dropbox folder for the file browser. loadFolder runs a GetEntries task, and its callback
 * turns folders and files into FileBeans, drops files whose extension maps to TYPE_OTHER, sorts
 * each group with JComparotor and passes folders first, then files, to finishList. currentPath
 * changes only on success, so a cancel reports the last folder that loaded. Errors show a dialog
 * whose one button just closes it.
 */
package com.torbedex.rcplayer.devlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.torbedex.dropbox.DropboxError;
import com.torbedex.dropbox.DropboxFile;
import com.torbedex.dropbox.GetEntries;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.utils.JComparotor;
import com.torbedex.rcplayer.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DropboxMediaSource {
	private GetEntries mGetEntries;
	private RCPlayer mRCPlayer;
	private String currentPath;

	public DropboxMediaSource(RCPlayer rcp) {
		mRCPlayer = rcp;
	}

	public void loadFolder(final String rootDir) {
		mGetEntries = new GetEntries(mRCPlayer.mDropboxHandler.mDropboxAPI, rootDir, new GetEntries.Callback() {
			@Override
			public void onPostExecute(List<DropboxFile> mDirList, List<DropboxFile> mFileList, final DropboxError error) {
				if (error == null) {
					ArrayList<FileBean> dirList = new ArrayList<FileBean>();
					ArrayList<FileBean> fileList = new ArrayList<FileBean>();
					ArrayList<FileBean> fbList = new ArrayList<FileBean>();
					for (int i = 0; i < mDirList.size(); i++) {
						FileBean fb = new FileBean();
						fb.location = FileBean.LOCATION_DROPBOX;
						fb.title = mDirList.get(i).name;
						fb.mediaType = FileBean.TYPE_FOLDER;
						dirList.add(fb);
					}
					for (int i = 0; i < mFileList.size(); i++) {
						FileBean fb = new FileBean();
						fb.location = FileBean.LOCATION_DROPBOX;
						fb.title = mFileList.get(i).name;
						fb.url = mFileList.get(i).url;
						// The extension is the text after the last dot of the url, so
						// "song.live.MP3" gives "mp3"; a url without a dot yields the whole url.
						String[] splitStr = fb.url.split("\\.");
						fb.subName = splitStr[splitStr.length - 1].toLowerCase(Locale.getDefault());
						fb.mediaType = MediaUtils.getFileType(fb.subName);
						if (fb.mediaType == FileBean.TYPE_MUSIC) {
							// No tags are read here, so artist is null and the play list shows
							// only the file name.
							fb.artist = null;
							fb.songTitle = fb.title;
							fb.album = null;
						}
						if (fb.mediaType != FileBean.TYPE_OTHER)
							fileList.add(fb);
					}
					Collections.sort(dirList, new JComparotor());
					Collections.sort(fileList, new JComparotor());
					fbList.addAll(dirList);
					fbList.addAll(fileList);
					currentPath = rootDir;
					mRCPlayer.getFileBrowser().finishList(fbList, rootDir, false);
				} else {
					showErrorDialog(error.errorMessage);
				}
			}

			@Override
			public void onCanceled() {
				mRCPlayer.getFileBrowser().finishList(null, currentPath, true);
			}
		});
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// queueing behind them.
		mGetEntries.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void showErrorDialog(String errorMessage) {
		new AlertDialog.Builder(mRCPlayer).setTitle(R.string.dialog_title_error).setMessage(errorMessage).setPositiveButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).setCancelable(false).show();
	}

	public void cancelLoadFolder() {
		if (mGetEntries != null) {
			// Only the most recent task is kept, so only it can be cancelled.
			mGetEntries.cancel(true);
		}
	}

}
