/*
 * Drives playback of one playlist on a remote UPnP renderer and mirrors its state into the player
 * screen. Play, stop, volume and position queries go through action objects, while a one-second
 * ticker advances a local playing time, moves the seek bar, polls the renderer's position and
 * changes item at the end. Thumbnails, durations and song tags load on worker threads, which hand
 * results back through a Handler that touches the views. playList, selectedPos, isPlaying and
 * duration are shared by those threads, posted runnables and the Handler, and id plus setPlayList
 * must be set before most methods run.
 */
package com.torbedex.rcplayer.dmc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torbedex.rcplayer.DeviceDisplay;
import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.upnp.ActionPlay;
import com.torbedex.rcplayer.upnp.ActionPositionInfo;
import com.torbedex.rcplayer.upnp.ActionStop;
import com.torbedex.rcplayer.upnp.ActionVolume;
import com.torbedex.rcplayer.utils.ImageUtils;
import com.torbedex.rcplayer.utils.MediaUtils;
import com.torbedex.rcplayer.utils.PlayerUtils;
import com.torbedex.webserver.UrlMapBean;
import com.torbedex.webserver.UrlMappingUtil;
import com.torbedex.webserver.WebUtility;

import java.util.ArrayList;

import org.teleal.cling.model.meta.Device;

public class DMC {

	/**
	 * goType values for positionHandler; any value other than GO_PREVIOUS or GO_NEXT, STOP
	 * included, leaves the target position at 0.
	 */
	public static final int STOP = 0;
	public static final int GO_PREVIOUS = 1;
	public static final int GO_NEXT = 2;

	/**
	 * Values for type: stopRenderer checks IMAGE, and positionHandler refreshes the screen only
	 * for MUSIC or VIDEO.
	 */
	public static final int IMAGE = 4;
	public static final int MUSIC = 5;
	public static final int VIDEO = 6;

	public Bitmap thumbnail;
	public ArrayList<FileBean> playList = new ArrayList<FileBean>();
	/**
	 * Compared with PlayerInterface.REPEAT_ONE and REPEAT_NONE and passed to
	 * PlayerUtils.getPosition to pick the next item.
	 */
	public int playMode = 0;
	public int volume = 50;
	public String id;
	/**
	 * -1 until setPlayList runs; every method that reads the current item indexes playList with
	 * it.
	 */
	public int selectedPos = -1;

	public boolean isWMP = false;

	public int type;
	public boolean isPlaying = false;
	public boolean isPause = false;
	/**
	 * Whole seconds counted by playingHandler; reset to 0 on stop and on each item change.
	 */
	public int playingTime = 0;
	/**
	 * In milliseconds, since playingHandler compares it with playingTime * 1000; -1 from
	 * getDurarion means unknown, and the ticker then never moves the seek bar.
	 */
	public int duration = 0;
	/**
	 * Seconds between slideshow steps.
	 */
	public int switchInterval;

	private RCPlayer mRCPlayer;
	
	private DeviceDisplay mDeviceDisplay;
	private ActionPositionInfo mActionPositionInfo;

	public ImageView thumbnailView;
	
	private final int LOAD_TUHUMBNAIL = 0;
	private final int SET_MUSIC_INFO = 1;
	
	/**
	 * Worker threads send LOAD_TUHUMBNAIL or SET_MUSIC_INFO here so that view updates run on this
	 * Handler's looper thread rather than on the worker.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_TUHUMBNAIL: {
				thumbnailView.setImageBitmap(thumbnail);
				Animation fadeIn = AnimationUtils.loadAnimation(mRCPlayer, R.anim.fade_in);
				thumbnailView.setAnimation(fadeIn);
				thumbnailView.setVisibility(View.VISIBLE);
				break;
			}
			case SET_MUSIC_INFO: {
				// Reads selectedPos when the message is handled, so if the selection moved since
				// the send, the newer item's tags are shown.
				FileBean fb = playList.get(selectedPos);
				mRCPlayer.getPlayerInterface().musicTitle.setText(fb.songTitle);
				mRCPlayer.getPlayerInterface().musicArtist.setText(fb.artist);
				mRCPlayer.getPlayerInterface().musicAlbum.setText(fb.album);
				break;
			}
			default:
				break;
			}
			return false;
		}
	});

	public final Runnable playingRunnable = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every 1000 ms until stopSeek removes it, also a stopSeek in this tick.
			handler.postDelayed(playingRunnable, 1000);
			// 稼働の処理
			playingHandler();
		}
	};

	public DMC(RCPlayer rcPlayer, DeviceDisplay deviceDisplay) {
		mRCPlayer = rcPlayer;
		mDeviceDisplay = deviceDisplay;
		checkWMP();
		// Built after checkWMP and reused, so positionHandler can cancel a pending query before
		// changing item.
		mActionPositionInfo = new ActionPositionInfo(getDevice(), mRCPlayer.getPlayerInterface());
		
		SharedPreferences shprefs = mRCPlayer.getSharedPreferences("com.torbedex.rcplayer.preferences", Context.MODE_PRIVATE);
		// Falls back to 5 seconds when the preference was never stored.
		switchInterval = shprefs.getInt(mRCPlayer.getString(R.string.KEY_Image_Switch_Interval), 5);
	}

	/**
	 * Keeps the caller's list itself; later changes to that list show up here.
	 */
	public void setPlayList(ArrayList<FileBean> list, int pos) {
		playList = list;
		selectedPos = pos;
	}

	public Device getDevice() {
		return mDeviceDisplay.getDevice();
	}

	public DeviceDisplay getDeviceDisplay() {
		return mDeviceDisplay;
	}

	public String getCurrentItemURI() {
		FileBean fb = playList.get(selectedPos);
		return fb.url;
	}

	private void checkWMP() {
		// Calling equals on the literal makes a null description give false instead of throwing.
		String mds = mDeviceDisplay.getDevice().getDetails().getModelDetails().getModelDescription();
		// The model description is optional.
		if ("Windows Media Player Renderer".equals(mds)) {
			isWMP = true;
		}
	}

	/**
	 * For a local file, genUrl builds an HTTP URL on the phone's IP address, and the mapping from
	 * request path to file path lets the renderer fetch the file over HTTP.
	 */
	public void addMapBean() {
		FileBean fb = playList.get(selectedPos);
		if (fb.location == FileBean.LOCATION_LOCAL) {
			WebUtility.genUrl(mRCPlayer.ipAddress, fb);
			UrlMapBean umb = new UrlMapBean();
			umb.filePath = fb.localPath;
			umb.httpUrl = fb.url;
			umb.requestPath = fb.requestPath;
			UrlMappingUtil.addUrlMap(umb);
		}
	}

	public void removeMapBean() {
		FileBean fb = playList.get(selectedPos);
		// A null requestPath means addMapBean never registered this item, so there is nothing to
		// remove.
		if (fb.location == FileBean.LOCATION_LOCAL && fb.requestPath != null) {
			UrlMappingUtil.removeUrlMap(fb.requestPath);
		}
	}
	
	/**
	 * Picks a thumbnail source by the item's location; a location with no case, or a failed load,
	 * falls back to the bundled music icon before the Handler shows it with a fade-in.
	 */
	public void loadMusicThumbnail() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				FileBean fb = playList.get(selectedPos);
				thumbnail = null;
				switch (fb.location) {
				case FileBean.LOCATION_LOCAL:
					thumbnail = ImageUtils.getMusicThumbnail(mRCPlayer, fb.localPath);
					break;
				case FileBean.LOCATION_DMS:
					if (fb.thumbnailUrl != null) {
						thumbnail = ImageUtils.getImageFromUrl(fb.thumbnailUrl);						
					}
					break;
				case FileBean.LOCATION_SAMBA:
					thumbnail = ImageUtils.getHttpMusicThumbnail(fb.url);
					break;
				case FileBean.LOCATION_DROPBOX:
					thumbnail = ImageUtils.getHttpMusicThumbnail(fb.url);
					break;
				default:
					break;
				}
				if (thumbnail == null) {
					thumbnail = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_music_thumbnail);
				}
				Message msg = new Message();
				msg.what = LOAD_TUHUMBNAIL;
				handler.sendMessage(msg);
			}
		});
		t.start();
	}
	
	public void loadVideoThumbnail() {
		// Fades the old thumbnail out at once on the calling thread, before the slower frame grab
		// starts.
		Animation fadeOut = AnimationUtils.loadAnimation(mRCPlayer, R.anim.fade_out);
		thumbnailView.setAnimation(fadeOut);
		thumbnailView.setVisibility(View.INVISIBLE);
		Thread t = new Thread(new Runnable() {
			public void run() {
				FileBean fb = playList.get(selectedPos);
				thumbnail = null;
				switch (fb.location) {
				case FileBean.LOCATION_LOCAL:
					thumbnail = ImageUtils.getVideoThumbnail(mRCPlayer.getContentResolver(), fb.localPath,
							MediaStore.Images.Thumbnails.MINI_KIND, false);
					break;
				case FileBean.LOCATION_DMS:
					Uri dmsUri = Uri.parse(fb.url);
					thumbnail = ImageUtils.getVideoFrame(mRCPlayer, dmsUri);
					break;
				case FileBean.LOCATION_SAMBA:
					Uri sambaUri = Uri.parse(fb.url);
					thumbnail = ImageUtils.getVideoFrame(mRCPlayer, sambaUri);
					break;
				case FileBean.LOCATION_FACEBOOK:
					Uri facebookUri = Uri.parse(fb.url);
					thumbnail = ImageUtils.getVideoFrame(mRCPlayer, facebookUri);
					break;
				case FileBean.LOCATION_DROPBOX:
					Uri dropboxUri = Uri.parse(fb.url);
					thumbnail = ImageUtils.getVideoFrame(mRCPlayer, dropboxUri);
					break;
				default:
					break;
				}
				if (thumbnail == null) {
					thumbnail = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_video_thumbnail);
				}
				Message msg = new Message();
				msg.what = LOAD_TUHUMBNAIL;
				handler.sendMessage(msg);
			}
		});
		t.start();
	}

	/**
	 * Local and DMS durations are read synchronously; for Samba, Facebook and Dropbox the method
	 * returns -1 at once and a worker thread writes duration later. Example: a DMS item whose
	 * duration string is null returns -1.
	 */
	public int getDurarion() {
		duration = -1;
		final FileBean fb = playList.get(selectedPos);
		switch (fb.location) {
		case FileBean.LOCATION_LOCAL:
			duration = MediaUtils.getFileDuration(fb.localPath);
			break;
		case FileBean.LOCATION_DMS:
			if (fb.duration != null) {
				duration = MediaUtils.getDurationFromString(fb.duration);
			}
			break;
		case FileBean.LOCATION_SAMBA:
			mRCPlayer.getPlayerInterface().showLoading();
			Thread threadSamba = new Thread(new Runnable() {
				public void run() {
					duration = MediaUtils.getHttpFileDuration(mRCPlayer, fb.url);
				}
			});
			threadSamba.start();
			break;
		case FileBean.LOCATION_FACEBOOK:
			mRCPlayer.getPlayerInterface().showLoading();
			Thread threadFacebook = new Thread(new Runnable() {
				public void run() {
					duration = MediaUtils.getHttpFileDuration(mRCPlayer, fb.url);
				}
			});
			threadFacebook.start();
			break;
		case FileBean.LOCATION_DROPBOX:
			mRCPlayer.getPlayerInterface().showLoading();
			Thread threadDropbox = new Thread(new Runnable() {
				public void run() {
					duration = MediaUtils.getHttpFileDuration(mRCPlayer, fb.url);
				}
			});
			threadDropbox.start();
			break;
		default:
			break;
		}
		return duration;
	}

	public void getVolume() {
		ActionVolume av = new ActionVolume(this);
		av.get();
	}

	public void setVolume(int volume) {
		ActionVolume av = new ActionVolume(this);
		av.set(volume);
	}

	public void setVolomeToInterface() {
		if (inPlayerInterface()) {
			mRCPlayer.getPlayerInterface().setRendererVolume(false);
		}
	}

	/**
	 * The title is set at once; only Samba items need their tags parsed from the file, and the
	 * Handler then fills title, artist and album.
	 */
	public void setMusicInfo() {
		final FileBean fb = playList.get(selectedPos);
		mRCPlayer.getPlayerInterface().musicTitle.setText(fb.songTitle);
		Thread t = new Thread(new Runnable() {
			public void run() {
				if (fb.location == FileBean.LOCATION_SAMBA) {
					MediaUtils.parseInfoToFileBean(fb);
				}
				Message msg = new Message();
				msg.what = SET_MUSIC_INFO;
				handler.sendMessage(msg);
			}
		});
		t.start();
	}

	public void setVideoTitle(PlayerInterface pi) {
		FileBean fb = playList.get(selectedPos);
		pi.videoTitle.setText(fb.title);
		pi.videoTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the UI thread; addMapBean must come before reading fb.url, because genUrl sets that
	 * URL for local files.
	 */
	public void playToRenderer() {
		final DMC dmc = this;
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FileBean fb = playList.get(selectedPos);
				if (fb.location == FileBean.LOCATION_LOCAL) {
					addMapBean();
				}
				String uri = fb.url;

				PlayerInterface pi = null;
				if (inPlayerInterface()) {
					pi = mRCPlayer.getPlayerInterface();
					pi.showLoading();
				}

				// WMPの場合は一回Stopする
				if (isWMP) {
					ActionStop stop = new ActionStop(dmc, pi);
					stop.invoke(uri);
				} else {
					ActionPlay play = new ActionPlay(dmc, uri, pi);
					play.invoke();
				}
				// Set right after the action is invoked, without waiting for the renderer to
				// answer.
				isPlaying = true;
			}
		});
	}

	public void stopRenderer() {
		final DMC dmc = this;
		mRCPlayer.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Already on the UI thread here, so runOnUiThread inside stopSeek runs at once and
				// the ticker is removed before the stop is sent.
				stopSeek();
				removeMapBean();
				ActionStop stop = new ActionStop(dmc, null);
				stop.invoke();
				playingTime = 0;
				if (inPlayerInterface()) {
					mRCPlayer.getPlayerInterface().resetSeekBar();
					mRCPlayer.getPlayerInterface().switchPlayButton(false);
				}
				// Only a slideshow has photoRunnable pending.
				if (dmc.type == IMAGE) {
					handler.removeCallbacks(photoRunnable);
				}
				isPlaying = false;
			}
		});
	}

	public void startSeek() {
		mRCPlayer.runOnUiThread(new Runnable() {
			public void run() {
				isPlaying = true;
				// Posted without delay, so the first tick counts one second at once.
				handler.post(playingRunnable);
			}
		});
	}

	public void stopSeek() {
		mRCPlayer.runOnUiThread(new Runnable() {
			public void run() {
				isPlaying = false;
				handler.removeCallbacks(playingRunnable);
			}
		});
	}

	public void positionHandler(int goType) {
		// Cancels any position query in flight so its answer cannot land on the new item.
		mActionPositionInfo.cencel();
		playingTime = 0;
		boolean isPlayTemp = isPlaying;
		// Cleared so the ticker stops counting while the item changes; isPlayTemp decides whether
		// playback resumes.
		isPlaying = false;
		int pos = 0;
		switch (goType) {
		case GO_PREVIOUS:
			pos = PlayerUtils.getPosition(playMode, playList.size(), selectedPos, -1);
			break;
		case GO_NEXT:
			pos = PlayerUtils.getPosition(playMode, playList.size(), selectedPos, 1);
			break;
		default:
			break;
		}
		// REPEAT_ONE reloads the item even when the new position equals the old one. A goType
		// other than previous or next moves to position 0.
		if (playMode == PlayerInterface.REPEAT_ONE || selectedPos != pos) {
			removeMapBean();
			selectedPos = pos;
			if (inPlayerInterface()) {
				switch (type) {
				case MUSIC:
					setMusicInfo();
					loadMusicThumbnail();
					break;
				case VIDEO:
					mRCPlayer.getPlayerInterface().setSpinnerPos(pos);
					setVideoTitle(mRCPlayer.getPlayerInterface());
					loadVideoThumbnail();
					break;
				default:
					break;
				}
				mRCPlayer.getPlayerInterface().setDuration();
				mRCPlayer.getPlayerInterface().resetSeekBar();
			}
			// If playback was stopped, only the screen changes and isPlaying stays false;
			// otherwise playToRenderer sets it true again.
			if (isPlayTemp) {
				stopSeek();
				playToRenderer();
			}
		}
	}

	public boolean inPlayerInterface() {
		// Screen updates are guarded by this so that a controller whose device is not shown leaves
		// the player views alone.
		return id.equals(mRCPlayer.getPlayerInterface().deviceID);
	}

	/**
	 * Steps forward with REPEAT_ALL whatever playMode holds, and does not repost itself; the next
	 * step needs startPhotoRunnable again.
	 */
	private final Runnable photoRunnable = new Runnable() {
		@Override
		public void run() {
			if (isPlaying && !isPause) {
				selectedPos = PlayerUtils.getPosition(PlayerInterface.REPEAT_ALL, playList.size(), selectedPos, 1);
				if (inPlayerInterface()) {
					PlayerInterface pi = mRCPlayer.getPlayerInterface();
					pi.mImageView.setCurrentItem(selectedPos);
				}
				playToRenderer();
			}
		}
	};

	public void startPhotoRunnable() {
		mRCPlayer.runOnUiThread(new Runnable() {
			public void run() {
				// Removing first keeps at most one step pending; an interval of 5 gives a 5000 ms
				// delay.
				handler.removeCallbacks(photoRunnable);
				if (isPlaying && !isPause) {
					handler.postDelayed(photoRunnable, switchInterval * 1000);
				}
			}
		});
	}

	public void stopPhotoRunnable() {
		mRCPlayer.runOnUiThread(new Runnable() {
			public void run() {
				handler.removeCallbacks(photoRunnable);
			}
		});
	}

	/**
	 * Example: duration 125000 and playingTime 100 give position 100000 and lastTime 25, so every
	 * fifth tick polls the renderer. At playingTime 125, lastTime is 0, so the item stops or moves
	 * on. Integer division means 125500 also ends at 125 seconds. Once position passes duration,
	 * ticks do nothing.
	 */
	private void playingHandler() {
		if (isPlaying) {
			playingTime++;
			int position = playingTime * 1000;
			if (duration > 0 && position <= duration) {
				if (id.equals(mRCPlayer.getPlayerInterface().deviceID)) {
					mRCPlayer.getPlayerInterface().setSeekBar(position);
				}
				int lastTime = (duration - position) / 1000;
				if (lastTime > 10) {
					// Polls only while more than 10 seconds remain, so a late answer cannot
					// collide with the end-of-item step.
					if (playingTime % 5 == 0) {
						if (inPlayerInterface()) {
							mActionPositionInfo.invoke();
						}
					}
				}
				if (lastTime <= 0) {
					if (playMode == PlayerInterface.REPEAT_NONE) {
						stopRenderer();
					} else {
						positionHandler(GO_NEXT);
					}
				}
			}
		}
	}
}
