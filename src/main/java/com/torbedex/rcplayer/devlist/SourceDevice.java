/*
 * Builds and shows a sectioned list of media sources: the internal storage and SD card mounts, two
 * cloud rows, Samba hosts and media servers, with each group preceded by a category header row.
 * The constructor fills the four lists, rebuilds the adapter through refreshList, selects position
 * 1 and starts a Samba scan. A click on a header that has an icon starts a rescan, and a click on
 * any other row goes to setSelectedItem. That method points the file browser at the chosen source
 * and stores the row's id string in the adapter, and getCurrentDMS later matches rows against that
 * id. Rows are rebuilt on the UI thread, and the redraw is requested through a handler message.
 */
package com.torbedex.rcplayer.devlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torbedex.rcplayer.DeviceDisplay;
import com.torbedex.rcplayer.FileBrowser;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.adapter.DeviceAdapter;
import com.torbedex.smb.SambaHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

public class SourceDevice extends ListView implements AdapterView.OnItemClickListener {
	// The configuration variables
	public RCPlayer mRCPlayer;
	public DeviceAdapter listAdapter;
	public SambaMediaSource mSambaMediaSource;
	public FacebookMediaSource mFacebookMediaSource;
	public DropboxMediaSource mDropboxMediaSource;

	/**
	 * Header rows. Only the Samba and media server headers get the refresh icon, and onItemClick
	 * treats a header with a non-null icon as a refresh button.
	 */
	private DeviceDisplay cateLocal, cateCloud, cateSamba, cateDMS;
	// The devices
	private ArrayList<DeviceDisplay> localDeviceList = new ArrayList<DeviceDisplay>();
	private ArrayList<DeviceDisplay> cloudDeviceList = new ArrayList<DeviceDisplay>();
	private ArrayList<DeviceDisplay> dmsDeviceList = new ArrayList<DeviceDisplay>();
	private ArrayList<DeviceDisplay> sambaDeviceList = new ArrayList<DeviceDisplay>();
	// Currently selected Samba host
	private SambaHost mSambaHost;
	/**
	 * The only message code the handler reacts to. It asks the adapter to redraw.
	 */
	private static final int REFRESH_LIST = 0;
	
	public SourceDevice(Context context) {
		super(context);
		// The context must be the RCPlayer activity, or this cast throws ClassCastException.
		mRCPlayer = (RCPlayer) context;
		mSambaMediaSource = new SambaMediaSource(mRCPlayer, this);
		mFacebookMediaSource = new FacebookMediaSource(mRCPlayer, this);
		mDropboxMediaSource = new DropboxMediaSource(mRCPlayer);
		listAdapter = new DeviceAdapter(mRCPlayer, android.R.layout.simple_list_item_1);
		listAdapter.setNotifyOnChange(true);
		listAdapter.mSourceDevice = this;
		setAdapter(listAdapter);
		setOnItemClickListener(this);
		initLocalDevice();
		setBackgroundColor(mRCPlayer.getResources().getColor(R.color.device_list_background));
		Bitmap refreshImage = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_refresh);
		cateLocal = new DeviceDisplay(mRCPlayer.getResources().getString(R.string.dms_local_device), null);
		cateCloud = new DeviceDisplay(mRCPlayer.getResources().getString(R.string.dms_cloud_drive), null);
		cateSamba = new DeviceDisplay(mRCPlayer.getResources().getString(R.string.dms_samba), refreshImage);
		cateDMS = new DeviceDisplay(mRCPlayer.getResources().getString(R.string.dms_media_server), refreshImage);
		// The headers and both fixed lists must exist before refreshList runs, or the adapter
		// would be filled with null header rows.
		initCloudDrive();
		setDividerHeight(0);
		refreshList();
		// Position 1 is the first row after the local header, which is the internal storage row.
		// This holds only if refreshList has already filled the adapter, and runOnUiThread runs
		// that work at once when it is called on the UI thread.
		setSelectedItem(1, true);
		refreshSamba();
	}

	// For init local device
	private void initLocalDevice() {
		Bitmap icon = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_sdcard);
		localDeviceList.clear();
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File f = new File(path);
		String name = mRCPlayer.getString(R.string.dms_internal_storage);
		// This row's absolute path is the one both SD card scans compare against, so the same
		// storage is not listed twice.
		DeviceDisplay dd = new DeviceDisplay(name, f.getAbsolutePath(), icon);
		localDeviceList.add(dd);
		addSDCard();
	}

	// For init cloud drive
	private void initCloudDrive() {
		cloudDeviceList.clear();
		Bitmap icon = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_facebook);
		DeviceDisplay facebookRow = new DeviceDisplay("Facebook", DeviceDisplay.FACEBOOK, icon);
		cloudDeviceList.add(facebookRow);
		icon = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_dropbox);
		DeviceDisplay dropboxRow = new DeviceDisplay("Dropbox", DeviceDisplay.DROPBOX, icon);
		cloudDeviceList.add(dropboxRow);
	}

	// For refresh list
	Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case REFRESH_LIST:
                    listAdapter.notifyDataSetChanged();
                    break;
            }
            return true;
        }
  });

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// Guards against a click arriving while the adapter is empty, for example just after
		// refreshList has cleared it.
		if (listAdapter.getCount() > 0) {
			// Set current item to deviceBrowser
			DeviceDisplay dd = listAdapter.getItem(pos);
			// If item is category
			if (dd.type == DeviceDisplay.CATEGORY) {
				// Refresh Samba button
				if (dd.icon != null) {
					// The header is identified by comparing its displayed name with the string
					// resource, so the name and the resource must stay the same text.
					if (dd.name.equals(mRCPlayer.getResources().getString(R.string.dms_samba))) {
						refreshSamba();
					}
					if (dd.name.equals(mRCPlayer.getResources().getString(R.string.dms_media_server))) {
						mRCPlayer.refreshDMS();
					}
				}
			} else {
				setSelectedItem(dd, true);
			}
		}
	}

	// Return local device list
	public ArrayList<DeviceDisplay> getLocalDeviceList() {
		return localDeviceList;
	}

	// Return DMS device list
	public ArrayList<DeviceDisplay> getDmsDeviceList() {
		return dmsDeviceList;
	}

	// Return Samba device list
	public ArrayList<DeviceDisplay> getSambaDeviceList() {
		return sambaDeviceList;
	}

	// Refresh current list on source device
	public void refreshList() {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clears the adapter and rebuilds all of it, so the order of these calls fixes
				// every row's position: header, its rows, then the next header.
				listAdapter.clear();
				listAdapter.addDevice(cateLocal);
				listAdapter.addList(localDeviceList);
				listAdapter.addDevice(cateCloud);
				listAdapter.addList(cloudDeviceList);
				listAdapter.addDevice(cateSamba);
				listAdapter.addList(sambaDeviceList);
				listAdapter.addDevice(cateDMS);
				listAdapter.addList(dmsDeviceList);
				refreshListHandle();
			}
		});
	}

	// Refresh current list handler
	public void refreshListHandle() {
		Message msg = new Message();
		msg.what = REFRESH_LIST;
		handler.sendMessage(msg);
	}

	// Get the currently selected device
	public DeviceDisplay getCurrentDMS() {
		// Try to find out its current source device
		for (int i = 0; i < listAdapter.getCount(); i++) {
			DeviceDisplay dd = listAdapter.getItem(i);
			if (dd.type != DeviceDisplay.CATEGORY) {
				String id;
				switch (dd.type) {
				case DeviceDisplay.MEDIA_SERVER:
					id = dd.getDevice().getIdentity().getUdn().getIdentifierString();
					break;
				case DeviceDisplay.SAMBA:
					id = dd.sambaHost.hostName + "_" + dd.sambaHost.hostIP;
					break;
				default:
					id = dd.name;
				}
				if (id.equals(listAdapter.selectedDMS))
					return dd;
			}
		}
		// Not found, return NULL.
		return null;
	}

	public void setFacebookName(String name) {
		if (name != null)
			mFacebookMediaSource.accountName = name;
		else
			mFacebookMediaSource.accountName = null;
		// Rebuilds the list so the new account name is shown.
		refreshList();
	}

	// Set the current selected item by position
	public void setSelectedItem(int pos, boolean hideMenu) {
		DeviceDisplay dd = listAdapter.getItem(pos);
		setSelectedItem(dd, hideMenu);
	}

	// Set the current selected DeviceDisplay
	private void setSelectedItem(DeviceDisplay dd, boolean hideMenu) {
		// A header row leaves the selection as it is, but the redraw and the optional menu hide
		// below still happen.
		if (dd.type != DeviceDisplay.CATEGORY) {
			// Starts as an empty string, so a row type missing from the switch stores "" as the
			// selected id.
			String id = "";
			switch (dd.type) {
			case DeviceDisplay.SD_CARD:
				// Set current selected item to device list of
				// FileBrowser
				id = dd.name;
				mSambaHost = null;
				mRCPlayer.getFileBrowser().sourceType = FileBrowser.SOURCE_SD_CARD;
				mRCPlayer.getFileBrowser().setLocalDevice(dd.localPath);
				break;
			case DeviceDisplay.MEDIA_SERVER:
				// Set current selected item to device list of
				// MediaBrowser
				id = dd.getDevice().getIdentity().getUdn().getIdentifierString();
				mSambaHost = null;
				mRCPlayer.getFileBrowser().sourceType = FileBrowser.SOURCE_DMS;
				mRCPlayer.getFileBrowser().setDmsDevice(dd.getDevice());
				break;
			case DeviceDisplay.SAMBA:
				// Set current selected item to device list of
				// FileBrowser
				id = dd.sambaHost.hostName + "_" + dd.sambaHost.hostIP;
				mSambaHost = dd.sambaHost;
				mSambaMediaSource.mSambaHost = mSambaHost;
				mRCPlayer.getFileBrowser().sourceType = FileBrowser.SOURCE_SAMBA;
				mRCPlayer.getFileBrowser().setSambaDevice();
				break;
			case DeviceDisplay.FACEBOOK:
				// Set current selected item to device list of
				// FileBrowser
				id = dd.name;
				mSambaHost = null;
				mRCPlayer.getFileBrowser().sourceType = FileBrowser.SOURCE_FACEBOOK;
				mRCPlayer.getFileBrowser().setFacebook();
				break;
			case DeviceDisplay.DROPBOX:
				// Set current selected item to device list of
				// FileBrowser
				id = dd.name;
				mSambaHost = null;
				mRCPlayer.getFileBrowser().sourceType = FileBrowser.SOURCE_DROPBOX;
				mRCPlayer.getFileBrowser().setDropbox();
				break;
			}
			// Remember the previous selection
			listAdapter.previousDMS = listAdapter.selectedDMS;
			listAdapter.selectedDMS = id;

		}
		refreshListHandle();
		if (hideMenu)
			hideSlidingMenu();
	}

	public void resetPosition() {
		listAdapter.selectedDMS = listAdapter.previousDMS;
		refreshListHandle();
	}

	// Add external SD cards
	private void addSDCard() {
		// JELLY_BEAN_MR2 is API 18. Older releases list storage in vold.fstab, and newer ones are
		// read from /proc/mounts.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			addSdCard17();
		else
			addSdCard18();
	}

	// Add SD-CARD for devices below API 18, read from vold.fstab
	private void addSdCard17() {
		String internalName = Environment.getExternalStorageDirectory().getAbsolutePath();
		Bitmap icon = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_sdcard);
		try {
			File voldFile = new File("/system/etc/vold.fstab");
			String s;
			if (voldFile.exists()) {
				Scanner scanner = new Scanner(voldFile);
				String element, line;
				String lineElements[];
				int cnt = 1;
				while (scanner.hasNext()) {
					line = scanner.nextLine();
					// A dev_mount line is split on single spaces. Field 1 is the label, and field
					// 2 is the mount path, which has anything from the first colon onward removed,
					// so "/mnt/ext_sd:1" becomes "/mnt/ext_sd".
					if (line.startsWith("dev_mount")) {
						lineElements = line.split(" ");
						if (lineElements[1].equals("sdcard")) {
							element = lineElements[2];
							if (element.contains(":")) {
								element = element.substring(0, element.indexOf(":"));
							}
							File f = new File(element);
							// A mount is listed only if it exists, is readable, has at least one
							// entry and is not the internal storage path.
							if (f.exists() && (f.canRead()) && (f.list().length > 0) && (!f.getAbsolutePath().equals(internalName))) {
								// The first card found is named "SD Card", and later ones "SD Card
								// 2", "SD Card 3" and so on. cnt only grows when a card is added.
								s = (cnt == 1) ? "SD Card" : "SD Card " + cnt;
								DeviceDisplay dd = new DeviceDisplay(s, f.getAbsolutePath(), icon);
								localDeviceList.add(dd);
								cnt++;
							}
						}
					}
				}
				scanner.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Add SD-CARD for API 18 and above, read from /proc/mounts
	private void addSdCard18() {
		String internalName = Environment.getExternalStorageDirectory().getAbsolutePath();
		Bitmap icon = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_sdcard);
		FileReader fr;
		File voldFile = new File("/proc/mounts");
		try {
			fr = new FileReader(voldFile);
			BufferedReader br = new BufferedReader(fr);
			String s, str = br.readLine();
			int cnt = 1;
			String tokens[];
			while (str != null) {
				// Only lines whose device field starts with "/" are looked at. Fields are split on
				// whitespace: field 1 is the mount point and field 2 is the filesystem type.
				if (str.startsWith("/")) {
					tokens = str.split("\\s+");
					// vfat - sdcard
					if ("vfat".equals(tokens[2])) {
						File mountPoint = new File(tokens[1]);
						if (!tokens[1].equals(internalName) && mountPoint.isDirectory() && mountPoint.canRead()) {
							s = (cnt == 1) ? "SD Card" : "SD Card " + cnt;
							DeviceDisplay dd = new DeviceDisplay(s, tokens[1], icon);
							localDeviceList.add(dd);
							cnt++;
						}
					}
				}
				str = br.readLine();
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Add Samba host
	public void addSambaHost(SambaHost sambaHost) {
		// A host counts as logged on when it has a non-empty account. The flag is written to both
		// the row and the host object.
		boolean hostIsLogon = false;
		if (sambaHost.account != null && sambaHost.account.length() > 0)
			hostIsLogon = true;
		Bitmap icon = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_samba);
		DeviceDisplay dd = new DeviceDisplay(sambaHost.hostName, DeviceDisplay.SAMBA, icon);
		dd.isLogon = hostIsLogon;
		dd.sambaHost = sambaHost;
		dd.sambaHost.isLogon = hostIsLogon;
		// Appended with no duplicate check. The full refreshList then shows the new host.
		sambaDeviceList.add(dd);
		refreshList();
	}

	public void refreshSamba() {
		// The flag is set and the old hosts are removed and shown as gone before the new scan
		// starts.
		listAdapter.isSambaRefresh = true;
		sambaDeviceList.clear();
		refreshList();
		mSambaMediaSource.refreshSamba();
	}

	public void stopScanSamba() {
		// Clears the scanning flag and redraws before the host listing is stopped.
		listAdapter.isSambaRefresh = false;
		refreshList();
		mSambaMediaSource.stopListHost();
	}

	public SambaHost getSambaHost() {
		return mSambaHost;
	}

	// Hide SlidingMenu by showing the content
	public void hideSlidingMenu() {
		// The sliding menu may be absent, in which case nothing is hidden.
		if (mRCPlayer.getSlidingMenu() != null)
			mRCPlayer.getSlidingMenu().showContent();
	}

}
