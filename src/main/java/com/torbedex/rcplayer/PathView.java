/*
 * Shows a list of folders that all use the same folder icon. Callers clear it, add entries as
 * destination id plus folder name, and then call notifyOnDataChange to push the list into the
 * adapter. A click goes to whichever of FileBrowser and ShareHandler has been assigned, or to both
 * if both are set, along with the clicked position.
 */
package com.torbedex.rcplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torbedex.rcplayer.adapter.IconListAdapter;
import com.torbedex.rcplayer.bean.IconListBean;
import com.torbedex.rcplayer.share.ShareHandler;

import java.util.ArrayList;
import java.util.List;

public class PathView extends ListView implements AdapterView.OnItemClickListener {
	private Context mContext;
	public FileBrowser mFileBrowser;
	public ShareHandler mShareHandler;
	private IconListAdapter mIconListAdapter;
	/**
	 * Parallel lists: index i in each refers to the same entry, and addItem and clearItem keep
	 * them in step.
	 */
	private List<String> destList = new ArrayList<String>();
	private List<IconListBean> itemList = new ArrayList<IconListBean>();
	private Bitmap folderIcon;
	
	public PathView(Context context) {
		super(context);
		init(context);
	}
	
	public PathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		
		mIconListAdapter = new IconListAdapter(mContext, android.R.layout.simple_list_item_1);
		mIconListAdapter.layoutID = R.layout.path_view_list_item;
		setAdapter(mIconListAdapter);
		setDividerHeight(1);
		setOnItemClickListener(this);
		folderIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_folder_thumbnail);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		// The browser receives the position and the clicked folder's title, then closes this view.
		if (mFileBrowser != null) {
			String title = itemList.get(pos).title;
			mFileBrowser.moveTo(pos, title);
			mFileBrowser.closePathView();
		}
		if (mShareHandler != null) {
			mShareHandler.closePathView(pos); //notify the 'closePathView' event to ShareHandler class
		}
		
	}
	
	/**
	 * The adapter is not informed until notifyOnDataChange is called.
	 */
	public void clearItem(){
		itemList.clear();
		destList.clear();
	}
	
	public void addItem(String destId, String folderName) {
		IconListBean ilb = new IconListBean();
		ilb.icon = folderIcon;
		ilb.title = folderName;
		itemList.add(ilb);
		destList.add(destId);
	}
	
	public void notifyOnDataChange() {
		mIconListAdapter.setList(itemList);
		mIconListAdapter.notifyDataSetChanged();
	}
}
