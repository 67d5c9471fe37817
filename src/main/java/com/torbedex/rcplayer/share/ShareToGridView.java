/*
 * Shows a grid of share destinations and starts the matching sign-in or upload flow when one is
 * tapped. init must run before any click, because it registers the listener, stores the
 * ShareHandler and fills the adapter. onItemClick reads the tapped item's arg1 to pick the
 * destination and records it in the handler's shareDest. It then starts a login when no session is
 * open, or goes straight to goStep1 with the open session.
 */
package com.torbedex.rcplayer.share;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.Session;
import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.adapter.IconListAdapter;
import com.torbedex.rcplayer.bean.IconListBean;

import java.util.ArrayList;

public class ShareToGridView extends GridView implements AdapterView.OnItemClickListener {
	/**
	 * These values are stored in each item's arg1 by init and copied into ShareHandler.shareDest,
	 * and onItemClick switches on them.
	 */
	private final int TYPE_FACEBOOK = 0, TYPE_DROPBOX = 1;
	
	private Context mContext;
	private IconListAdapter shareAdapter;
	private ShareHandler mShareHandler;

	public ShareToGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public ShareToGridView(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IconListBean item = shareAdapter.getItem(position);
		// arg1 holds the destination set in init; a value matching neither case does nothing.
		switch(item.arg1){
		case TYPE_FACEBOOK:
			mShareHandler.shareDest = TYPE_FACEBOOK;
			Session session = Session.getActiveSession();
			
			if (!session.isOpened()) {
				mShareHandler.mFacebookFileShare.setSession(); 
			} else { 
				mShareHandler.mFacebookFileShare.goStep1(session);
			} 
			break;
		case TYPE_DROPBOX:
			mShareHandler.shareDest = TYPE_DROPBOX;
			RCPlayer rcp = mShareHandler.mPlayerInterface.mRCPlayer;
			// The handler's Dropbox share object is handed to the player before the link check, so
			// it is set whichever branch follows.
			rcp.mDropboxFileShare = mShareHandler.mDropboxFileShare;
			
			if(!rcp.mDropboxHandler.mDropboxAPI.getSession().isLinked()) { 
				rcp.mDropboxHandler.Login(); 
			} else { 
				mShareHandler.mDropboxFileShare.goStep1(rcp.mDropboxHandler);
			} 
			break;
		}
	}
	
	public void init(ShareHandler sh, int playerType){
		setOnItemClickListener(this);
		mShareHandler = sh;
		
		shareAdapter = new IconListAdapter(mContext, android.R.layout.simple_list_item_1);
		shareAdapter.layoutID = R.layout.dialog_share_to_item;
		setAdapter(shareAdapter);
		
		ArrayList<IconListBean> itemList = new ArrayList<IconListBean>();
		// Facebook sharing is not offered for player types 2 and 5
		if(playerType != PlayerInterface.PLAYER_MUSIC && playerType != PlayerInterface.CONTROLLER_MUSIC){
			IconListBean itemFacebook = new IconListBean();
			itemFacebook.title = mContext.getString(R.string.share_type_facebook);
			itemFacebook.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_facebook_color);
			itemFacebook.arg1 = TYPE_FACEBOOK;
			itemList.add(itemFacebook);
		}
		IconListBean itemDropbox = new IconListBean();
		itemDropbox.title = mContext.getString(R.string.share_type_dropbox);
		itemDropbox.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_dropbox_color);
		itemDropbox.arg1 = TYPE_DROPBOX;
		itemList.add(itemDropbox);
		
		shareAdapter.setList(itemList);
		
		// Columns equal the item count capped at 4: with both items the grid has 2 columns, and
		// with Dropbox alone it has 1.
		int maxItem = 4;	
		int numColumns = Math.min(maxItem, itemList.size());
		setNumColumns(numColumns);
	}
}
