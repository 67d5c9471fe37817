/*
 * Backs the device list with a flat list of DeviceDisplay items that mixes category headers and
 * device rows. Callers fill the list through addList or addDevice, set selectedDMS and
 * selectedOutput, and then refresh the list themselves, because neither add method notifies the
 * view. getView builds each row from scratch. Headers show a name and an icon, and the Samba
 * header shows either a refresh icon or a progress bar depending on isSambaRefresh. Device rows
 * show the name with an account suffix, a switch-user button for logged-on Samba, Facebook or
 * Dropbox sources, and a highlight when their identity matches a selection. The button handlers
 * call back into mSourceDevice to log on again or log out, then reselect or refresh the list.
 */
package com.torbedex.rcplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedex.dropbox.DropboxHandler;
import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.DeviceDisplay;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.devlist.FacebookMediaSource;
import com.torbedex.rcplayer.devlist.SourceDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * getCount and getItem read deviceList instead of the ArrayAdapter's own storage, so items must go
 * in through addList or addDevice; the inherited add methods would not be seen by the list.
 */
public class DeviceAdapter extends ArrayAdapter<DeviceDisplay> {
	private Context mContext;

	/**
	 * Holds the views of a device row; it is stored as the row's tag, but getView inflates a new
	 * row on each call and does not read it back.
	 */
	static class ItemViewHolder {
		ImageView icon;
		ImageView openedIcon;
		TextView name;
		ImageButton functionButton;
	}

	/**
	 * Holds the views of a category header: its title, the refresh icon, and the progress bar
	 * shown in the icon's place while Samba hosts are refreshed.
	 */
	static class CateViewHolder {
		TextView name;
		ImageView refreshButton;
		ProgressBar progeress;
	}
    private List<DeviceDisplay> deviceList = new ArrayList<DeviceDisplay>();
	/**
	 * Identities of the chosen media server and output; getView highlights any device row whose
	 * identity equals either one, and the Facebook and Dropbox logout handlers compare selectedDMS
	 * with the literal source names.
	 */
	public String selectedDMS, selectedOutput;
	public String previousDMS;
	/**
	 * Dereferenced when Facebook or Dropbox rows are bound and by every button handler, so it must
	 * be set before such rows are shown.
	 */
	public SourceDevice mSourceDevice;
	
	/** Refresh Samba icon */
	public boolean isSambaRefresh=false;

	public DeviceAdapter(Context c, int textViewResourceId) {
		super(c, textViewResourceId);
		mContext = c;
	}

	public int getCount() {
		return this.deviceList.size();
	}

	public DeviceDisplay getItem(int position) {
		return this.deviceList.get(position);
	}

	@Override
	public void clear() {
		// Clears the backing list as well as the superclass storage, so getCount drops to zero.
		this.deviceList.clear();
		super.clear();
	}

	/**
	 * Appends without notifying the view; the caller triggers the redraw.
	 */
	public void addList(List<DeviceDisplay> list) {
		this.deviceList.addAll(list);
	}

	public void addDevice(DeviceDisplay dd) {
		this.deviceList.add(dd);
	}

	/**
	 * Every call inflates a new row rather than reusing convertView, so button visibility and
	 * listeners start from the layout defaults and only the branches below change them.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		String currentDMS = null;

		DeviceDisplay dd;
		dd = deviceList.get(position);

		LayoutInflater mInflater = LayoutInflater.from(mContext);

		ItemViewHolder imageViewHolder = null;
		CateViewHolder textViewHolder = null;

		if (dd != null) {
			// type 0 is a category header, everything else is a device row
			if (dd.type == DeviceDisplay.CATEGORY) {
				v = mInflater.inflate(R.layout.device_cate, null);
				textViewHolder = new CateViewHolder();
				textViewHolder.name = (TextView) v.findViewById(R.id.device_list_cate_name);
				textViewHolder.refreshButton = (ImageView) v.findViewById(R.id.device_list_cate_image);
				textViewHolder.progeress = (ProgressBar) v.findViewById(R.id.device_list_cate_progress);
				v.setTag(textViewHolder);
			} else {
				v = mInflater.inflate(R.layout.device_item, null);
				imageViewHolder = new ItemViewHolder();
				imageViewHolder.icon = (ImageView) v.findViewById(R.id.device_item_icon);
				imageViewHolder.openedIcon = (ImageView) v.findViewById(R.id.device_opened);
				imageViewHolder.name = (TextView) v.findViewById(R.id.device_item_name);
				imageViewHolder.functionButton = (ImageButton) v.findViewById(R.id.device_item_funtion_button);
				v.setTag(imageViewHolder);
			}
			if (textViewHolder != null) {
				textViewHolder.name.setText(dd.name);
				// A header without an icon gets no click listener and no image.
				if (dd.icon == null) {
					v.setOnClickListener(null);
				} else {
					textViewHolder.refreshButton.setImageBitmap(dd.icon);
					// Only the Samba header, matched by its localized display name, switches
					// between the refresh icon and the spinner.
					if(dd.name.equals(mContext.getString(R.string.dms_samba))){
						if(isSambaRefresh){
							textViewHolder.refreshButton.setVisibility(View.GONE);
							textViewHolder.progeress.setVisibility(View.VISIBLE);
						}else{
							textViewHolder.progeress.setVisibility(View.GONE);
							textViewHolder.refreshButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			if (imageViewHolder != null) {
				if (dd.icon != null) {
					imageViewHolder.icon.setImageBitmap(dd.icon);
				}
				if (dd.name != null) {
					imageViewHolder.name.setText(dd.name);
					
					switch (dd.type) {
					case DeviceDisplay.SAMBA:
						// Appends the account, e.g. name "Office" with account "guest" shows
						// "Office (guest)"; anonymous logons keep the bare name. The item's
						// isLogon flag read here is copied from the host further below.
						if(dd.isLogon && !dd.sambaHost.account.equals("anonymous")){
							imageViewHolder.name.setText(dd.name+" ("+dd.sambaHost.account+")");
						}
						break;
					case DeviceDisplay.FACEBOOK:
						if(mSourceDevice.mFacebookMediaSource.accountName!=null){
							imageViewHolder.name.setText(dd.name+" ("+mSourceDevice.mFacebookMediaSource.accountName+")");
						}
						break;
					case DeviceDisplay.DROPBOX:
						 // Dropbox rows take the account name from the player's Dropbox handler,
						 // not from the row item.
						 DropboxHandler dropboxHandler = mSourceDevice.mRCPlayer.mDropboxHandler;
						if(dropboxHandler.accountName != null)
							imageViewHolder.name.setText(dd.name+" ("+dropboxHandler.accountName+")");
						break;
					default:
						break;
					}
				}

				if (dd.isOpened) {
					imageViewHolder.openedIcon.setVisibility(View.VISIBLE);
				} else {
					imageViewHolder.openedIcon.setVisibility(View.INVISIBLE);
				}

				switch (dd.type) {
				case DeviceDisplay.SAMBA:
					// The switch-user button appears only while the host is logged on; a click
					// points the Samba source at this row's host before opening the logon dialog
					// with the change-user title.
					if(dd.sambaHost.isLogon){
						final DeviceDisplay fdd = dd;
						dd.isLogon = fdd.sambaHost.isLogon;
						imageViewHolder.functionButton.setImageResource(R.drawable.ic_switch_user);
						imageViewHolder.functionButton.setVisibility(View.VISIBLE);
						imageViewHolder.functionButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(mSourceDevice != null){
									String title = mContext.getString(R.string.samba_change_user);
									mSourceDevice.mSambaMediaSource.mSambaHost = fdd.sambaHost;
									mSourceDevice.mSambaMediaSource.showLogonDialog(title);	
								}
							}
						});
					}
					break;
				case DeviceDisplay.FACEBOOK:
					if(RCPlayer.isFacebookLogon){
						imageViewHolder.functionButton.setImageResource(R.drawable.ic_switch_user);
						imageViewHolder.functionButton.setVisibility(View.VISIBLE);
						imageViewHolder.functionButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Logs out and clears the shown name, then reselects item 1 if
								// Facebook is the selected source, or otherwise just rebuilds the
								// list.
								FacebookMediaSource.callFacebookLogout(mContext);
								mSourceDevice.setFacebookName(null);
								if(selectedDMS.equals("Facebook"))
									mSourceDevice.setSelectedItem(1, false);
								else 
									mSourceDevice.refreshList();
							}
						});
					}
					break;
				case DeviceDisplay.DROPBOX:
					 final DropboxHandler dropboxHandler = mSourceDevice.mRCPlayer.mDropboxHandler;
					// The button is shown only while the Dropbox session is linked, and its logout
					// then reselects or refreshes in the same way as Facebook.
					if(dropboxHandler.mDropboxAPI.getSession().isLinked()){
						imageViewHolder.functionButton.setImageResource(R.drawable.ic_switch_user);
						imageViewHolder.functionButton.setVisibility(View.VISIBLE);
						imageViewHolder.functionButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dropboxHandler.Logout();
								if(selectedDMS.equals("Dropbox"))
									mSourceDevice.setSelectedItem(1, false);
								else 
									mSourceDevice.refreshList();
							}
						});
					}
					break;
				default:
					break;
				}


				// identity compared against the selected server and output
				switch (dd.type) {
				case DeviceDisplay.MEDIA_SERVER:
					currentDMS = dd.getDevice().getIdentity().getUdn().getIdentifierString();
					break;
				case DeviceDisplay.LOCAL_PLAYER:
					currentDMS = AppConfig.localPlayerID;
					break;
				case DeviceDisplay.MEDIA_RENDERER:
					currentDMS = dd.getDevice().getIdentity().getUdn().getIdentifierString();
					break;
				case DeviceDisplay.SAMBA:
					// Samba hosts are identified by host name, an underscore and IP, so
					// selectedDMS must be stored in that same form for the row to highlight.
					currentDMS = dd.sambaHost.hostName + "_" + dd.sambaHost.hostIP;
					break;
				default:
					currentDMS = dd.name;
					break;
				}

				// A row matching either selection gets the highlight background and the selected
				// text style; every other row gets the default pair.
				if (currentDMS.equals(selectedDMS) || currentDMS.equals(selectedOutput)) {
					v.setBackgroundColor(Color.parseColor("#3a88a4"));
					imageViewHolder.name.setTextAppearance(mContext, R.style.DeviceListItemSelected);
				} else {
					v.setBackgroundColor(Color.parseColor("#444444"));
					imageViewHolder.name.setTextAppearance(mContext, R.style.DeviceListItem);
				}
			}
		}
		return v;
	}
}
