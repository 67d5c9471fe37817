/*
 * Shows a play list of FileBean entries as one text row each: music reads "artist - songTitle", or
 * only songTitle when artist is null, and anything else reads "title.subName". setList keeps the
 * caller's list instead of copying it, so later changes to that list appear at the next redraw.
 */
package com.torbedex.rcplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.bean.FileBean;

import java.util.ArrayList;

public class PlayListAdapter extends ArrayAdapter<String> {
	private ArrayList<FileBean> itemList = new ArrayList<FileBean>();
	private Context mContext;

	public PlayListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext = context;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public String getItem(int pos) {
		String itemName;
		if (itemList.get(pos).mediaType == FileBean.TYPE_MUSIC) {
			itemName = getMusicInfo(pos);
		} else {
			// For example title "beach" and subName "jpg" give "beach.jpg".
			itemName = itemList.get(pos).title + "." + itemList.get(pos).subName;
		}
		return itemName;
	}

	public void setList(ArrayList<FileBean> list) {
		itemList = list;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			view = li.inflate(R.layout.play_list_item, null);
		}
		// Skips filling the row when the list is empty.
		if (itemList.size() > 0) {
			TextView tv = (TextView) view.findViewById(R.id.play_list_item_name);
			String itemName;
			if (itemList.get(pos).mediaType == FileBean.TYPE_MUSIC) {
				itemName = getMusicInfo(pos);
			} else {
				itemName = itemList.get(pos).title + "." + itemList.get(pos).subName;
			}
			tv.setText(itemName);
		}
		return view;
	}

	private String getMusicInfo(int pos) {
		FileBean fb = itemList.get(pos);
		String itemName;
		// An empty artist is not null, so the default "" yields " - songTitle"; Dropbox music sets
		// artist to null to get the title alone.
		if (fb.artist != null) {
			itemName = fb.artist+" - "+fb.songTitle;
		} else {
			itemName = fb.songTitle;
		}
		return itemName;
	}
}
