/*
 * Wires the lyric search and share buttons inside PlayerInterface's control bar and owns the lyric
 * search dialog. The lyric button toggles the dialog and stops any running search first. Opening
 * the dialog shows a progress bar and asks mLyricFunction for candidates, which come back through
 * setLyricList or showLyricMessage. Picking a candidate closes the dialog and has mLyricFunction
 * fetch that entry. mLyricFunction is public and must be assigned by the caller, since the lyric
 * button does nothing while it is null.
 */
package com.torbedex.rcplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedex.rcplayer.adapter.LyricSearchAdapter;
import com.torbedex.rcplayer.bean.LyricBean;
import com.torbedex.rcplayer.lyric.LyricPublicFunction;
import com.torbedex.rcplayer.share.ShareHandler;

import java.util.ArrayList;

public class ToolBar {
	public LyricPublicFunction mLyricFunction;
	private PlayerInterface mPlayerInterface;
	
	/**
	 * Layout for tools
	 */
	private LinearLayout toolbarLayout;
	private ImageButton searchLyricButton;
	
	private ImageButton shareButton;
	private ShareHandler mShareHandler;
	
	/**
	 *  Lyric search dialog
	 */
	private Dialog lyricSearchDialog;
	private ListView lyricSearchListView;
	private LyricSearchAdapter lyricSearchAdapter;
	private ProgressBar lyricProgress;
	private TextView lyricSearchText;

	public ToolBar(PlayerInterface pi) {
		mPlayerInterface = pi;
		
		toolbarLayout = (LinearLayout)mPlayerInterface.controlBar.findViewById(R.id.player_tools_layout);
		searchLyricButton = (ImageButton) toolbarLayout.findViewById(R.id.player_tools_search_lyric);
		shareButton = (ImageButton) toolbarLayout.findViewById(R.id.player_tools_share);
		
		initClickEvent();
		initLyricDialog();
		
		// Created after initClickEvent, which is fine because the share listener reads
		// mShareHandler only when clicked.
		mShareHandler = new ShareHandler(mPlayerInterface);
	}
	
	private void initClickEvent() {
		searchLyricButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLyricFunction != null) {
					mLyricFunction.stopSearchTask();
					
					//show hoac clos dialog
					if(!lyricSearchDialog.isShowing()) showLyricDialog();
					else closeLyricDialog();
				}
			}
		});
		
		/**
		 * share button click event
		 */
		 shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-read on every click because the playing file can change between clicks.
				mShareHandler.mFileBean = mPlayerInterface.getCurrentFileBean(); //update current FileBean if it is changed
				mShareHandler.showShareDialog();
			}
		});
	}
	
	/**
	 * Shows the lyric search button only for player types 2 and 5.
	 */
	public void initButtons(){
		// Types not listed leave the button's visibility as it was.
		switch (mPlayerInterface.getPlayerType()){
		case PlayerInterface.PLAYER_IMAGE:
			searchLyricButton.setVisibility(View.GONE);
			break;
		case PlayerInterface.PLAYER_MUSIC:
			searchLyricButton.setVisibility(View.VISIBLE);
			break;
		case PlayerInterface.PLAYER_VIDEO:
			searchLyricButton.setVisibility(View.GONE);
			break;
		case PlayerInterface.CONTROLLER_IMAGE:
			searchLyricButton.setVisibility(View.GONE);
			break;
		case PlayerInterface.CONTROLLER_MUSIC:
			searchLyricButton.setVisibility(View.VISIBLE);
			break;
		case PlayerInterface.CONTROLLER_VIDEO:
			searchLyricButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/***---------------------------------------------SHOW LYRIC DIALOG------------------------------------------------------------**/
	private void initLyricDialog() {
		// Init dialog show progress.
    	lyricSearchDialog = new Dialog(mPlayerInterface.mRCPlayer);
    	// The content view must be set before the findViewById calls below, or they return null.
    	lyricSearchDialog.setContentView(R.layout.dialog_lyric_search);
    	lyricSearchDialog.setCanceledOnTouchOutside(true);
    	lyricSearchDialog.setTitle(R.string.lyric_search_title);
    	
    	lyricSearchListView = (ListView) lyricSearchDialog.findViewById(R.id.lyric_search_list);
    	lyricProgress =  (ProgressBar) lyricSearchDialog.findViewById(R.id.lyric_search_progress);
    	lyricSearchText = (TextView) lyricSearchDialog.findViewById(R.id.lyric_search_message);
    	
    	lyricSearchAdapter = new LyricSearchAdapter(mPlayerInterface.mRCPlayer, android.R.layout.simple_list_item_1);
    	lyricSearchListView.setAdapter(lyricSearchAdapter);
    			    	
    	lyricSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            	closeLyricDialog();
            	mLyricFunction.showLoading();
            	// pos indexes the candidate list most recently passed to setLyricList.
            	mLyricFunction.getLyric(pos);
            }
        });
    }
	
	private void showLyricDialog(){
		// The guard keeps a second call from restarting the search while results are already
		// showing.
		if (!lyricSearchDialog.isShowing()){ //neu dialog chua duoc hien thi, hien thi no len 
			lyricSearchDialog.show();
			showLyricSearchProgress();
			// Passes this toolbar so results return through setLyricList, or through
			// showLyricMessage for a message.
			mLyricFunction.getLyricList(this);
		}
	}
	
	public void closeLyricDialog(){
		if (lyricSearchDialog.isShowing()) lyricSearchDialog.dismiss(); //neu dialog dang hien thi, dong gioi, giong chuc nang show,.
	}
	
	public void setLyricList(ArrayList<LyricBean> lbList){
		lyricSearchAdapter.setLyricSearchList(lbList);
    	lyricSearchAdapter.refreshList();
    	// Reveals the list; the message text stays hidden from showLyricSearchProgress.
    	hideLyricSearchProgress();
	}
  
    public void showLyricSearchProgress(){
    	lyricProgress.setVisibility(View.VISIBLE);
		lyricSearchListView.setVisibility(View.GONE);
		lyricSearchText.setVisibility(View.GONE);
    }
    
    public void hideLyricSearchProgress(){
    	lyricProgress.setVisibility(View.GONE);
		lyricSearchListView.setVisibility(View.VISIBLE);
    }
    
    /**
     * The list stays hidden from showLyricSearchProgress, so only the message shows in the dialog.
     */
    public void showLyricMessage(String message){
    	lyricProgress.setVisibility(View.GONE);
    	lyricSearchText.setVisibility(View.VISIBLE);
    	lyricSearchText.setText(message);
    }
}
