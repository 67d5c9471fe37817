/*
 * Plays one video at a time in the layout's VideoView and keeps the play state that it shares with
 * LocalPlayer (isPlaying, selectedPos, playList, playMode) in step with the controls in
 * PlayerInterface. setPlayFile loads a source, and the prepared listener then attaches an SRT
 * subtitle track. That listener then either restores a saved pause position or starts from zero,
 * calling play() only when the shared isPlaying flag is set. pause() and play() hand the resume
 * point to each other through pausePosition. The completion listener and previous/next pick the
 * next playlist index through PlayerUtils.getPosition.
 */
package com.torbedex.rcplayer.localplayer;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.utils.PlayerUtils;

import java.io.File;
import java.io.IOException;

public class VideoPlayer {

	private PlayerInterface mPlayerInterface;
	private FileBean mFileBean;
	public  boolean isOnPause = false;
	private VideoView mVideoView;
	private LocalPlayer mLocalPlayer;
	private int pausePosition = 0;
	private TextView subtitleView;
	
	/**
	 * Runs after each setVideoPath/setVideoURI finishes preparing. Subtitle failures are only
	 * printed, so the video still plays without text.
	 */
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			String subtitleFile = getSubtitleFile();
			if(subtitleFile != null) {
				try {
					mp.addTimedTextSource(subtitleFile, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
					// Selects the first timed-text track; -1 (none found) leaves the track
					// selection unchanged.
					int textTrackIndex = findTrackIndexFor(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mp.getTrackInfo());
					if(textTrackIndex >= 0) {
						mp.selectTrack(textTrackIndex);
					}
					mp.setOnTimedTextListener(timeTextListener);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// When a pause was recorded, the listener only seeks back to pausePosition and does
			// not start playback.
			if(!isOnPause) {					
				mVideoView.seekTo(0);
				mPlayerInterface.setDuration();
				if(mLocalPlayer.isPlaying) {
					play();
					mPlayerInterface.switchPlayButton(mLocalPlayer.isPlaying);
				}
				mp.setOnBufferingUpdateListener(bufferListener);
			} else {
				mVideoView.seekTo(pausePosition);
				isOnPause = false;
			}
			// Re-attached on every prepare because errorListener removes it.
			mVideoView.setOnCompletionListener(completionListener);
		}
	};
	
	private MediaPlayer.OnTimedTextListener timeTextListener = new MediaPlayer.OnTimedTextListener() {
		@Override
		public void onTimedText(MediaPlayer mp, TimedText text) {
			// A null text clears the subtitle line once a cue ends.
			if (text != null) {
				subtitleView.setText(text.getText());
			} else {
				subtitleView.setText("");
			}
		}
	};
	
	private MediaPlayer.OnBufferingUpdateListener bufferListener = new MediaPlayer.OnBufferingUpdateListener() {
	    public void onBufferingUpdate(MediaPlayer mp, int percent) {
	    	// player type 3: video
	    	if(mPlayerInterface.getPlayerType() == PlayerInterface.PLAYER_VIDEO) {
	    		mPlayerInterface.setSeekBarBuffer(percent);
	    	}
	    }
	};
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {	
		@Override
		public void onCompletion(MediaPlayer mp) {
			// REPEAT_NONE reloads the same file without playing, so it sits ready at the start.
			// REPEAT_ONE reloads it and plays. Any other mode advances by one through
			// PlayerUtils.getPosition.
			mVideoView.stopPlayback();
			mp.setOnBufferingUpdateListener(null);
			mPlayerInterface.resetSeekBar();
			switch (mLocalPlayer.playMode) {
			case PlayerInterface.REPEAT_NONE:
				mLocalPlayer.isPlaying = false;
				mPlayerInterface.switchPlayButton(false);
				setPlayFile(mLocalPlayer.playList.get(mLocalPlayer.selectedPos), false);
				break;
			case PlayerInterface.REPEAT_ONE :
				setPlayFile(mLocalPlayer.playList.get(mLocalPlayer.selectedPos), false);
				play();
				break;
			default :
				int pos = PlayerUtils.getPosition(mLocalPlayer.playMode, mLocalPlayer.playList.size(), mLocalPlayer.selectedPos, 1);
				FileBean fb = mLocalPlayer.playList.get(pos);
				mLocalPlayer.selectedPos = pos;
				setPlayFile(fb, false);
				play();
				break;
			}
		}
	};
	
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
	
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {				
			// Removing the completion listener keeps an error from advancing the playlist.
			// Returning false leaves the error unhandled, so the view's default error handling
			// still runs.
			mPlayerInterface.hideLoading();
			mVideoView.stopPlayback();
			mVideoView.setOnCompletionListener(null);
			return false;
		}
	};
	
	/**
	 * The layout must contain player_video_view and player_video_subtitle. The LocalPlayer is the
	 * same object that the listeners read and write.
	 */
	public VideoPlayer (PlayerInterface pi) {
	    this.mPlayerInterface = pi;
	    this.mLocalPlayer = pi.mRCPlayer.mLocalPlayer;
	    mVideoView = (VideoView)mPlayerInterface.videoLayout.findViewById(R.id.player_video_view);
	    mVideoView.setOnPreparedListener(preparedListener);
	    mVideoView.setOnErrorListener(errorListener);
	    subtitleView = (TextView)mPlayerInterface.videoLayout.findViewById(R.id.player_video_subtitle);
	}
	

	/**
	 * With justOpen true, only the bean is stored, which is the bean getSubtitleFile reads.
	 * Nothing is loaded. A location matching no case leaves the view's current source.
	 */
	public void setPlayFile(FileBean fb, boolean justOpen){
		mFileBean = fb;
		if(!justOpen){	
			isOnPause = false;
			pausePosition = 0;
			mPlayerInterface.setSeekBarBuffer(0);
			mPlayerInterface.showLoading();
			// The view stays black while loading, until play() makes it transparent.
			mVideoView.setBackgroundColor(Color.parseColor("#000000"));
			switch (mFileBean.location) {
			case FileBean.LOCATION_LOCAL:	
				mVideoView.setVideoPath(mFileBean.localPath);
				break;
			case FileBean.LOCATION_DMS:
				Uri dmsUri = Uri.parse(fb.url);
				mVideoView.setVideoURI(dmsUri);
				break;
			case FileBean.LOCATION_SAMBA:
				Uri sambaUri = Uri.parse(fb.url);
				mVideoView.setVideoURI(sambaUri);
				break;				
			case FileBean.LOCATION_FACEBOOK:
				Uri facebookUri = Uri.parse(fb.url);
				mVideoView.setVideoURI(facebookUri);
				break;	
			case FileBean.LOCATION_DROPBOX:
				Uri dropboxUri = Uri.parse(fb.url);
				mVideoView.setVideoURI(dropboxUri);
				break;	
			}
		}
	}
	
	public void play() {		
		// Resumes from the position that pause() or seekTo saved, then clears it.
		if(isOnPause){
			mVideoView.seekTo(pausePosition);
		}
		pausePosition = 0;
		mLocalPlayer.isPlaying = true;
		isOnPause = false;
		mPlayerInterface.startSeekBar();
		mPlayerInterface.hideLoading();
		mVideoView.start();
		mVideoView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void pause() {
		mLocalPlayer.isPlaying = false;
		isOnPause = true;
		mVideoView.pause();
		// The position is read after pausing, so it is the exact point to resume from.
		pausePosition = mVideoView.getCurrentPosition();
		mPlayerInterface.stopSeekBar();
		mPlayerInterface.switchPlayButton(false);
	}
	
	public void stop(){
		mVideoView.stopPlayback();
	}
	
	public int getDuration() {
		return mVideoView.getDuration();
	}
	
	public void seekTo(int progress) {
		// While paused, the target is also saved. For example, seekTo(30000) then play() seeks to
		// 30000 again before starting.
		if(isOnPause){
			pausePosition = progress;
		}
		mVideoView.seekTo(progress);
	}
	
	public int getPosition(){
		return mVideoView.getCurrentPosition();
	}
	
	/**
	 * Only local files are searched, in the video's own directory. The first file found whose name
	 * contains the title and whose text after the last dot is exactly "srt" wins. With title
	 * "Movie", "Movie.en.srt" matches but "Movie.SRT" does not.
	 */
	public String getSubtitleFile() {
		if(mFileBean.location == FileBean.LOCATION_LOCAL) {
			File f = new File(mFileBean.localPath);
			File[] fileList = f.getParentFile().listFiles();
			for(int i = 0; i < fileList.length; i ++) {
				if(fileList[i].isFile()) {
					String name = fileList[i].getName();
					String subname = name.substring(name.lastIndexOf('.') + 1);
					if(name.contains(mFileBean.title) && subname.equals("srt")) {
						return fileList[i].getPath();
					}
				}
			}
		}		
		return null;
	}
	
	/**
	 * Returns the first index of the wanted track type, or -1.
	 */
	private int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
        int index = -1;
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() == mediaTrackType) {
                return i;
            }
        }
        return index;
    }
	
	public void previous(){		
		mPlayerInterface.setSeekBarBuffer(0);
		LocalPlayer lp = mPlayerInterface.mRCPlayer.mLocalPlayer;
		// A step of -1 moves back one entry under the current play mode.
		int pos = PlayerUtils.getPosition(lp.playMode, lp.playList.size(), lp.selectedPos, -1);
		lp.selectedPos = pos;
		changeVideo();
		
	}
	
	public void next(){
		mPlayerInterface.setSeekBarBuffer(0);
		LocalPlayer lp = mPlayerInterface.mRCPlayer.mLocalPlayer;
		int pos = PlayerUtils.getPosition(lp.playMode, lp.playList.size(), lp.selectedPos, 1);
		lp.selectedPos = pos;
		changeVideo();
		
	}
	
	/**
	 * Stops the current video, loads the file at selectedPos and plays it. Preparation is
	 * asynchronous, so onPrepared still runs later.
	 */
	private void changeVideo(){
		LocalPlayer lp = mPlayerInterface.mRCPlayer.mLocalPlayer;
		mVideoView.stopPlayback();
		FileBean fb = lp.playList.get(lp.selectedPos);
		setPlayFile(fb, false);
		play();
	}

}
