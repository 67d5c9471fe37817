/*
 * Holds the local player's playlist, current position and type flags, and opens the matching
 * player screen.
 */
package com.torbedex.rcplayer.localplayer;

import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;

import java.util.ArrayList;

public class LocalPlayer {
	public String id = AppConfig.localPlayerID;
	public String name;
	public ArrayList<FileBean> playList = new ArrayList<FileBean>();
	public int playMode = 0;
	/**
	 * -1 means no track has been selected.
	 */
	public int selectedPos = -1;
	public boolean isPlaying = false;
	public int playerType = 0;
	public boolean isOpened = false;
	private RCPlayer mRCPlayer;
	
	public LocalPlayer(RCPlayer rcp){
		mRCPlayer = rcp;
	}
	
	/**
	 * Adopts the caller's list object rather than copying it, so later changes to it show here,
	 * and marks the player opened.
	 */
	public void setPlayList(ArrayList<FileBean> list, int pos){
		playList.clear();
		playList = list;
		selectedPos = pos;
		isOpened = true;
	}
	
	public void openPlayer(){
		mRCPlayer.openPlayerInterface();
		// The music player is restored only when the interface isn't already showing it; every
		// other type goes to the file browser.
		switch(playerType){
		case PlayerInterface.PLAYER_MUSIC:
			if(mRCPlayer.getPlayerInterface().getPlayerType() != PlayerInterface.PLAYER_MUSIC){
				mRCPlayer.getPlayerInterface().restoreMusicPlayer();
			}
			break;
		default:
			mRCPlayer.getFileBrowser().openPlayer(this);
			break;
		}
	}
}
