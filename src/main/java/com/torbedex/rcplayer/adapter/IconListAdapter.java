/*
 * Shows IconListBean entries as an icon beside a title, with one row optionally highlighted.
 * Callers set layoutID and optionally selectedPosition, then load entries through setList, which
 * copies them without notifying the view.
 */
package com.torbedex.rcplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.bean.IconListBean;

import java.util.ArrayList;
import java.util.List;

public class IconListAdapter extends ArrayAdapter<IconListBean> {
	private Context mContext;
	private ArrayList<IconListBean> itemList = new ArrayList<IconListBean>();
	/**
	 * Layout inflated for each new row; it must contain iconlist_item_icon and iconlist_item_text
	 * and be set before the first row is built.
	 */
	public int layoutID = 0;
	public int selectedPosition = -1;
	
	public IconListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return this.itemList.size();
	}
	
	public IconListBean getItem(int position) {
		return this.itemList.get(position);
	}
	
	public void setList(List<IconListBean> list) {
		this.itemList.clear();
		this.itemList.addAll(list);
	}
	
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(layoutID, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)v.findViewById(R.id.iconlist_item_icon);
			holder.name = (TextView)v.findViewById(R.id.iconlist_item_text);
			v.setTag(holder);
		}else {
			holder = (ViewHolder) v.getTag();
		}
		
		if (itemList.size() > 0) {
			holder.icon.setImageBitmap(itemList.get(pos).icon);
			holder.name.setText(itemList.get(pos).title);
		}
		
		// With selectedPosition at -1, backgrounds are left untouched. Otherwise the chosen row
		// gets the highlight colour and every other row a transparent background, which also
		// resets recycled rows; e.g. with selectedPosition 2, only row 2 is coloured.
		if (selectedPosition >= 0) {
			if (pos == selectedPosition) {
				v.setBackgroundColor(Color.parseColor("#3a88a4"));
			}else {
				v.setBackgroundColor(0);
			}
		}
		
		return v;
	}
	
	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
