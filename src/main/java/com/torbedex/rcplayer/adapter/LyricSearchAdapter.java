/*
 * Lists lyric search results as "artist - title" rows. setLyricSearchList copies a new list into
 * the adapter without notifying, and refreshList posts notifyDataSetChanged to the UI thread of
 * the RCPlayer activity, so callers follow a list change with refreshList.
 */
package com.torbedex.rcplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.LyricBean;

import java.util.ArrayList;
import java.util.List;

public class LyricSearchAdapter extends ArrayAdapter<LyricBean> {
	private Context mContext;
	/**
	 * Counts and items come from this list, not from ArrayAdapter's own storage.
	 */
	private List<LyricBean> lbList = new ArrayList<LyricBean>();
	private RCPlayer mRCPlayer;
	private LyricSearchAdapter mLyricSearchAdapter;

	public LyricSearchAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext = context;
		// The context must be an RCPlayer, otherwise this cast throws ClassCastException.
		mRCPlayer = (RCPlayer) mContext;
		mLyricSearchAdapter = this;
	}

	public void refreshList() {
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLyricSearchAdapter.notifyDataSetChanged();
			}
		});
	}

	public void setLyricSearchList(List<LyricBean> list) {
		lbList.clear();
		lbList.addAll(list);
	}

	@Override
	public int getCount() {
		return lbList.size();
	}

	@Override
	public LyricBean getItem(int pos) {
		return lbList.get(pos);
	}

	static class ViewHolder {
		TextView text;
	}

	@Override
	public View getView(int pos, View view, ViewGroup vg) {
		LayoutInflater li = LayoutInflater.from(mContext);
		ViewHolder holder;
		// Recycled rows reuse the TextView cached in their tag instead of searching the layout
		// again.
		if (view == null) {
			view = li.inflate(R.layout.lyric_search_adapter, null);
			view.setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.lyric_List_height));
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.lyric_search_list_text);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		LyricBean lb = lbList.get(pos);
		// String concatenation turns a null artist into the text "null".
		holder.text.setText(lb.artist + " - " + lb.title);
		return view;
	}
	
}
