/*
 * A list view that browses folders on external storage, starting at its root. loadFolder lists the
 * non-hidden subdirectories of a path, sorts them, hands them to the adapter with no selection and
 * asks for a redraw through a handler message. When an SDCardPreference is linked, it also copies
 * the path into that dialog and disables the set-folder button. It disables the back button only
 * at the storage root. getSelectedPath joins the current path with the adapter's selected entry.
 */
package com.torbedex.rcplayer.preference;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import com.torbedex.rcplayer.adapter.FolderSelectAdapter;
import com.torbedex.rcplayer.utils.JComparotor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("deprecation")
public class SDCardBrowser extends ListView {

	private ArrayList<String> fileList = new ArrayList<String>();
	public String currentPath;
	private String sdcardDirectory;
	private final int RELOAD_LIST = 0;
	private FolderSelectAdapter fileListAdapter;
	public SDCardPreference mSDCardPreference;

	public SDCardBrowser(Context context, AttributeSet attrs) {

		super(context, attrs);

		sdcardDirectory = Environment.getExternalStorageDirectory().toString();

		fileListAdapter = new FolderSelectAdapter(context, android.R.layout.select_dialog_item);
		fileListAdapter.setSDCardBrowser(this);
		this.setAdapter(fileListAdapter);
		this.setFastScrollEnabled(true);
		this.setFocusableInTouchMode(true);

		// The preference is not yet linked during this first load, so the preference sets the
		// dialog's buttons itself.
		loadFolder(sdcardDirectory);

	}

	public void loadFolder(String path) {

		currentPath = path;

		fileList.clear();

		File[] fileArr = new File(path).listFiles();

		// listFiles() returns null for unreadable folders
		if (fileArr != null) {
			for (File file : fileArr) {
				if (file.isDirectory() && !file.isHidden()) {
					fileList.add(file.getName());
				}
			}
		}
		

		JComparotor cmp = new JComparotor();
		Collections.sort(fileList, cmp);

		fileListAdapter.setList(fileList);

		// -1 means nothing is picked, and getSelectedPath returns null until the adapter sets a
		// position.
		fileListAdapter.selectPosition = -1;

		refreshList();

		if (mSDCardPreference != null) {
			mSDCardPreference.setPathText(currentPath);
			mSDCardPreference.scrollToRight();
			mSDCardPreference.setFolderButtonEnabled(false);
			if(path.equals(sdcardDirectory))
				mSDCardPreference.setBackButtonEnabled(false);
			else
				mSDCardPreference.setBackButtonEnabled(true);
		}

	}

	public void setSDCardPreference(SDCardPreference sdp) {
		mSDCardPreference = sdp;
	}

	public void refreshList() {
		Message msg = new Message();
		msg.what = RELOAD_LIST;
		// notifyDataSetChanged then runs through the handler below, on the looper of the thread
		// that built this view.
		handler.sendMessage(msg);
	}

	public void folderBack() {

		String path = new File(currentPath).getParent();
		loadFolder(path);

	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case RELOAD_LIST:
				fileListAdapter.notifyDataSetChanged();
				break;
			}
			return true;
		}
	});

	public int getSelectedPosition() {
		return fileListAdapter.selectPosition;
	}

	public String getSelectedPath() {
		String path = null;

		if (fileListAdapter.selectPosition >= 0) {
			String directoryName = fileListAdapter.getItem(fileListAdapter.selectPosition);
			// For path /sdcard with Music selected, this gives /sdcard/Music.
			path = currentPath + "/" + directoryName;
		}

		return path;
	}

}
