/*
 * Lists subfolder names with a radio button each, acting as a single-choice picker for
 * SDCardBrowser. Tapping a radio button records its position in selectPosition, unchecks the
 * previously checked button and enables the preference's folder button. Tapping the rest of the
 * row asks the browser to open that subfolder.
 */
package com.torbedex.rcplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.preference.SDCardBrowser;

import java.util.ArrayList;
import java.util.List;

public class FolderSelectAdapter extends ArrayAdapter<String> {
    private LayoutInflater mLayoutInflater;
	private ArrayList<String> itemList = new ArrayList<String>();
	/**
	 * Position of the chosen folder, or -1 when none is chosen; getView uses it to restore the
	 * checked state on recycled rows.
	 */
	public int selectPosition = -1;
	
	/**
	 * The radio button currently checked on screen, which is unchecked when another row is picked.
	 */
	private RadioButton mSelectedRB;
	/**
	 * Must be set before rows are bound, since getView reads its currentPath and the click
	 * handlers call into it.
	 */
	private SDCardBrowser mSDCardBrowser;
	
	public FolderSelectAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setSDCardBrowser(SDCardBrowser sdcb) {
		mSDCardBrowser = sdcb;
	}
	
	@Override
	public int getCount() {
		return this.itemList.size();
	}
	
	public String getItem(int position) {
		return this.itemList.get(position);
	}
	
	public void setList(List<String> list) {
		this.itemList.clear();
		this.itemList.addAll(list);
	}
	
	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		if (v == null) {
			v = mLayoutInflater.inflate(R.layout.pref_folder_browser_item_list, null);
		}
		if (itemList.size() > 0) {
			RadioButton rb = (RadioButton)v.findViewById(R.id.folder_browser_radio);
			rb.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (pos != selectPosition){
						if ( mSelectedRB != null){
							mSelectedRB.setChecked(false);
						}
					}
					selectPosition = pos;
					mSelectedRB = (RadioButton) arg0;
					if(mSDCardBrowser.mSDCardPreference!=null) {
						mSDCardBrowser.mSDCardPreference.setFolderButtonEnabled(true);
					}
				}
			});
			
			// Built from the browser's current path at bind time, e.g. "/sdcard" and "Music" give
			// "/sdcard/Music".
			final String path = mSDCardBrowser.currentPath + "/" + itemList.get(pos);
			LinearLayout itemLayout = (LinearLayout)v.findViewById(R.id.folder_browser_item_view);
			itemLayout.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mSDCardBrowser.loadFolder(path);
				}
			});
			
			TextView tv = (TextView)itemLayout.findViewById(R.id.folder_browser_name);
			tv.setText(itemList.get(pos));
			
			// Recycled rows take their checked state from selectPosition, not from the reused
			// button.
			if (selectPosition != pos) {
				rb.setChecked(false);
			}else {
				rb.setChecked(true);
				if (mSelectedRB != null && rb != mSelectedRB) {
					mSelectedRB = rb;
				}
			}
		}
		return v;
	}
}
