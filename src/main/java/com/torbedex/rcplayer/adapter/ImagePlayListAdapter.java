/*
 * Shows play-list entries as a single line of text each: the file's name, a dot, and its
 * extension.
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

public class ImagePlayListAdapter extends ArrayAdapter<FileBean>{
	private Context mContext;
	private ArrayList<FileBean> itemList = new ArrayList<FileBean>();
	
	public ImagePlayListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return this.itemList.size();
	}
	
	public FileBean getItem(int position) {
		return this.itemList.get(position);
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show up once the
	 * list is redrawn.
	 */
	public void setList(ArrayList<FileBean> list) {
		this.itemList = list;
	}
	
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows are reused when recycled, and the text view is looked up again on every bind.
		if (v == null) {
			v = mInflater.inflate(R.layout.play_list_image_item, null);
		}
		if (itemList.size() > 0) {
			TextView tv = (TextView)v.findViewById(R.id.play_list_item_name);
			String itemName = null;
			// music entries are shown by song title
			if (itemList.get(pos).mediaType == FileBean.TYPE_MUSIC){
				itemName = itemList.get(pos).songTitle + "." + itemList.get(pos).subName;
			}
			else
			{
				itemName = itemList.get(pos).title + "." + itemList.get(pos).subName;
			}
			tv.setText(itemName);
		}
		
		return v;
	}
}
