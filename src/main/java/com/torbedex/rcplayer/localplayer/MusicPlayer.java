/*
 * Binds the music screen's views to the shared MusicService, which owns the playlist, position,
 * play state and artwork. The constructor registers this object with the service and looks up the
 * views, so it must run after musicLayout is inflated. Track info is read from playList at
 * selectedPos. Network tracks are parsed on a worker thread and then shown through the handler,
 * and artwork and alpha changes are posted to the UI thread.
 */
package com.torbedex.rcplayer.localplayer;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.utils.MediaUtils;

public class MusicPlayer {
	public PlayerInterface mPlayerInterface;
	public ImageView musicThumbnail;
	private TextView musicTitle, musicArtist, musicAlbum;
	private MusicService mMusicService;
	/**
	 * Message code the worker thread sends once parsing is finished.
	 */
	private final int SET_MUSIC_INFO = 1;
	
	public MusicPlayer(PlayerInterface pi) {
		mPlayerInterface = pi;
		mMusicService = mPlayerInterface.mRCPlayer.mMusicService;
		mMusicService.setMusicPlayer(this);
		
		musicThumbnail = (ImageView)mPlayerInterface.musicLayout.findViewById(R.id.player_music_thumbnail);
		musicTitle = (TextView)mPlayerInterface.musicLayout.findViewById(R.id.player_music_title);
		musicArtist = (TextView)mPlayerInterface.musicLayout.findViewById(R.id.player_music_artist);
		musicAlbum = (TextView)mPlayerInterface.musicLayout.findViewById(R.id.player_music_albuim);
	}
	
	public void setPlayList(){
		mMusicService.setPlayList();
	}
	
	public void setMusicThumbnail(){
		mPlayerInterface.mRCPlayer.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				musicThumbnail.setImageBitmap(mMusicService.thumbnail);
				musicThumbnail.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void setMusicInfo(){
		// Throws if selectedPos is outside the playlist, for example -1.
		final FileBean fb = mMusicService.playList.get(mMusicService.selectedPos);
		
		// Network sources are parsed off the UI thread, then shown via the handler
		if(fb.location == FileBean.LOCATION_SAMBA || fb.location == FileBean.LOCATION_DROPBOX){
			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					MediaUtils.parseInfoToFileBean(fb);
					Message msg = new Message();
					msg.what = SET_MUSIC_INFO;
					handler.sendMessage(msg);
				}
			});
			t.start();
		} else {
			musicTitle.setText(fb.songTitle);
			musicArtist.setText(fb.artist);
			musicAlbum.setText(fb.album);
			mPlayerInterface.initLyricView(fb);
		}
	}
	
	/**
	 * Created in a field initializer, so it uses the Looper of the thread that constructs
	 * MusicPlayer; that thread must be the UI thread for the views to be updated safely.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case SET_MUSIC_INFO:
				// Re-reads the current selection rather than the bean that was parsed, so a track
				// change during parsing shows the newer track.
				FileBean fb = mMusicService.playList.get(mMusicService.selectedPos);
				musicTitle.setText(fb.songTitle);
				musicArtist.setText(fb.artist);
				musicAlbum.setText(fb.album);
				mPlayerInterface.initLyricView(fb);
				break;
			default:
				break;
			}
			
			// Returning false lets Handler.handleMessage run as well; it does nothing by default.
			return false;
		}
	});
	
	public void changeMusic(){
		// Old artwork is hidden until setMusicThumbnail shows the new one.
		musicThumbnail.setVisibility(View.INVISIBLE);
		setMusicInfo();
		mMusicService.loadThumbnail();
	}
	
	public void play(){
		// The seek bar starts before the service begins playing.
		mPlayerInterface.startSeekBar();
		mMusicService.play();
	}
	public void pause(){
		mMusicService.pause();
	}
	public void stop(){
		mMusicService.stop();
	}
	public void previous(){
		mPlayerInterface.resetSeekBar();
		mMusicService.previous();
	}
	public void next(){
		mPlayerInterface.resetSeekBar();
		mMusicService.next();
	}
	
	public boolean isPlaying(){
		return mMusicService.isPlay;
	}
	public void setPlaying(boolean playing){
		mMusicService.isPlay = playing;
	}
	public MusicService getMusicService(){
		return mMusicService;
	}
	public FileBean getFileBean(){
		return mMusicService.playList.get(mMusicService.selectedPos);
	}
	public void syncStatus(){
		mPlayerInterface.setDuration();
		setMusicInfo();
		// When paused, the seek bar is shown at 0 rather than at the current position.
		if(mMusicService.isPlay){
			mPlayerInterface.startSeekBar();
		} else {
			mPlayerInterface.setSeekBar(0);
		}
		// Set directly, so syncStatus must be called on the UI thread.
		musicThumbnail.setImageBitmap(mMusicService.thumbnail);
	}
	
	/**
	 * Safe to call from any thread because the change is posted to the UI thread; alpha runs from
	 * 0 (clear) to 1 (opaque).
	 */
	public void setThumbnailAlpha(final float alpha){
		mPlayerInterface.mRCPlayer.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				musicThumbnail.setAlpha(alpha);
			}
		});
	}
}
