/*
 * Browses a Facebook account's photo and video folders for the file browser. setSession registers
 * this source on RCPlayer and opens a read session whose status goes to RCPlayer's callback.
 * getList maps a path to a request id, runs a GetItems task and converts the result into
 * FileBeans, folders first and then files, each group sorted with JComparotor, before calling
 * finishList. folderList keeps the latest non-empty folder listing so later paths resolve to
 * folder ids. accountPicture starts as a bundled icon and is replaced from a background thread by
 * getProfilePicture.
 */
package com.torbedex.rcplayer.devlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.Session;
import com.torbedex.facebook.FacebookError;
import com.torbedex.facebook.FacebookFile;
import com.torbedex.facebook.FacebookFolder;
import com.torbedex.facebook.GetItems;
import com.torbedex.rcplayer.FileBrowser;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.utils.ImageUtils;
import com.torbedex.rcplayer.utils.JComparotor;
import com.torbedex.rcplayer.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FacebookMediaSource {
	private Context mContext;
	private Activity mActivity;
	private SourceDevice mSourceDevice;
	private FileBrowser mFileBrowser;
	private GetItems mGetItems;
	public String accountName;
	public List<FacebookFolder> folderList = new ArrayList<FacebookFolder>();
	/**
	 * Volatile because getProfilePicture writes it from its own thread while other threads read
	 * it.
	 */
	public volatile Bitmap accountPicture;
	private String currentPath;

	public FacebookMediaSource(Context context, SourceDevice sd) {
		mContext = context;
		mSourceDevice = sd;
		mFileBrowser = mSourceDevice.mRCPlayer.getFileBrowser();
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		mActivity = (Activity) mContext;
		accountPicture = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_facebook_profile);
	}

	/**
	 * This source is registered on RCPlayer, so the status callback lists the root. A session that
	 * is neither opened nor closed is opened for read with photo and video permissions. Otherwise a
	 * new active session is opened with login UI allowed.
	 */
	public void setSession() {
		Session.OpenRequest requestRead = new Session.OpenRequest(mSourceDevice.mRCPlayer);
		requestRead.setPermissions(Arrays.asList("user_photos", "user_videos"));
		requestRead.setCallback(mSourceDevice.mRCPlayer.mFacebookStatusCallback);
		Session session = Session.getActiveSession();
		mSourceDevice.mRCPlayer.mFacebookMediaSource = this;
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(requestRead);
		} else {
			Session.openActiveSession(mSourceDevice.mRCPlayer, true, mSourceDevice.mRCPlayer.mFacebookStatusCallback);
		}
	}

	public void getList(String dirPath) {
		// folderName keeps the path as given for finishList and currentPath, while dirPath is
		// rewritten into the id sent with the request.
		final String folderName = dirPath;
		// the root is requested as "Facebook", known folders by their id
		if (dirPath.equals("/")) {
			dirPath = "Facebook";
		}
		for (int i = 0; i < folderList.size(); i++) {
			// All slashes are stripped, so "/Summer/" matches a folder named "Summer"; with
			// duplicate names the last match wins because the loop does not stop.
			if (folderList.get(i).name.equals(dirPath.replace("/", ""))) {
				dirPath = folderList.get(i).id;
			}
		}
		mGetItems = new GetItems(mContext, mActivity, dirPath, folderName, new GetItems.Callback() {
			@Override
			public void onPostExecute(List<FacebookFile> mFileList, List<FacebookFolder> mFolderList, final FacebookError error) {
				if (error == null) {
					ArrayList<FileBean> dirList = new ArrayList<FileBean>();
					ArrayList<FileBean> fileList = new ArrayList<FileBean>();
					ArrayList<FileBean> fbList = new ArrayList<FileBean>();
					// A listing with no folders keeps the previous folderList, so names stay
					// resolvable after opening a folder that holds only files.
					if (mFolderList.size() > 0) {
						folderList.clear();
						folderList.addAll(mFolderList);
					}
					for (int i = 0; i < mFolderList.size(); i++) {
						FileBean fb = new FileBean();
						fb.location = FileBean.LOCATION_FACEBOOK;
						// cid is the position in the listing, and titles read from folderList line
						// up with mFolderList because it was just replaced with the same items.
						fb.cid = String.valueOf(i);
						fb.title = folderList.get(i).name;
						fb.mediaType = FileBean.TYPE_FOLDER;
						dirList.add(fb);
					}
					for (int i = 0; i < mFileList.size(); i++) {
						FileBean fb = new FileBean();
						fb.location = FileBean.LOCATION_FACEBOOK;
						fb.title = mFileList.get(i).name;
						fb.url = mFileList.get(i).url;
						String[] splitStr = fb.url.split("\\.");
						// The query string is cut after taking the last dot segment, so a url
						// ending in "photo.JPG?size=2" gives "jpg".
						fb.subName = splitStr[splitStr.length - 1].split("\\?")[0].toLowerCase(Locale.getDefault());
						fb.mediaType = MediaUtils.getFileType(fb.subName);
						if (fb.mediaType != FileBean.TYPE_OTHER)
							fileList.add(fb);
					}
					Collections.sort(dirList, new JComparotor());
					Collections.sort(fileList, new JComparotor());
					fbList.addAll(dirList);
					fbList.addAll(fileList);
					currentPath = folderName;
					mFileBrowser.finishList(fbList, folderName, false);
				} else {
					showErrorDialog(error.errorMessage);
				}
			}

			@Override
			public void onCancel() {
				mFileBrowser.finishList(null, currentPath, true);
			}
		});
		mGetItems.execute();
	}

	public void showErrorDialog(String errorMessage) {
		new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title_error).setMessage(errorMessage).setPositiveButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).setCancelable(false).show();
	}

	public void cancelGetList() {
		if (mGetItems != null) {
			mGetItems.cancel();
		}
	}

	/**
	 * With no active session a new one is made active just so its stored token can be cleared; an
	 * already closed session is left untouched.
	 */
	public static void callFacebookLogout(Context context) {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			session = new Session(context);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}

	public void getProfilePicture(final String id) {
		// Fetching runs on a separate thread so the network call does not block the caller, which
		// reads accountPicture later.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://graph.facebook.com/" + id + "/picture?type=square";
				Bitmap bm = ImageUtils.getImageFromUrl(url);
				// A failed fetch leaves the previous picture in place.
				if (bm != null) {
					accountPicture = bm;
				}
			}
		});
		t.start();
	}
}
