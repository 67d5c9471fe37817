/*
 * An Android bound service that owns one MediaPlayer and plays entries from its own copy of a play
 * list. It drives a player screen through PlayerInterface and keeps an ongoing notification with
 * custom remote views. A client binds, gets this instance from MusicBinder, calls setMusicPlayer
 * and setPlayList, and then calls setMusic, which prepares the selected entry asynchronously; the
 * prepared listener starts playback only if isPlay is already true. Notification buttons send
 * broadcasts that ControllerListener turns into play, pause, previous, next or close. Pausing and
 * notification refreshes run through a Handler, and playMode, selectedPos and isPlay are state
 * shared by every path.
 */
package com.torbedex.rcplayer.localplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.utils.ImageUtils;
import com.torbedex.rcplayer.utils.MediaUtils;
import com.torbedex.rcplayer.utils.PlayerUtils;

import java.io.IOException;
import java.util.ArrayList;

public class MusicService extends Service {
    /**
     * Returned to every client in onBind; its getService hands out this same service instance.
     */
    private final IBinder mBinder = new MusicBinder();
    /**
     * Holds the local path or URL of the last entry given to setMusic, and stays empty until the
     * first call.
     */
    private String mUri = "";

    /**
     * Read by setPlayList without a null check, so it must be assigned before that call.
     */
    public LocalPlayer mLocalPlayer;
    public RCPlayer mRCPlayer;
    public MusicPlayer mMusicPlayer;
    public MediaPlayer mMediaPlayer;

    /**
     * Holds this service's copy of the list. selectedPos indexes into it, and setMusic,
     * loadThumbnail and updateNotification call get without a range check, so an empty list or an
     * out-of-range position throws.
     */
    public ArrayList<FileBean> playList = new ArrayList<>();
    /**
     * Compared against the REPEAT_ and SHUFFLE constants in the completion listener and passed to
     * PlayerUtils.getPosition to pick the next index.
     */
    public int playMode = 0;
    public int selectedPos = 0;
    /**
     * Records whether playback is wanted: the prepared listener starts the freshly prepared track
     * only when this is true, and the notification shows the play or pause image from it.
     */
    public boolean isPlay = false;

    /**
     * The same id is used for notify, startForeground and cancel, so every refresh replaces one
     * notification.
     */
    private final int notificationID = 879;
    private RemoteViews smallNotificationView, bigNotificationView;
    private PlayerInterface mPlayerInterface;
    /**
     * Set to INVISIBLE while a track is switched during playback, and set back to VISIBLE once
     * loadThumbnail has a bitmap.
     */
    private int thumbnailVisibility = View.VISIBLE;
    /**
     * Gates updateNotification: no notification is built until startForeGround sets this.
     */
    private boolean isForeGround = false;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private ControllerListener mControllerListener;

    /**
     * Written on loadThumbnail's worker thread and read by updateNotification on the handler's
     * thread.
     */
    public Bitmap thumbnail;

    //Play List Mode
    public final int REPEAT_NONE = 0;
    public final int REPEAT_ALL = 1;
    public final int REPEAT_ONE = 2;
    public final int SHUFFLE = 3;

    //Handler Message
    private final int PAUSE = 0;
    /**
     * Message codes handled by the Handler callback at the end of the class.
     */
    private final int UPDATE_NOTIFICATION = 1;

    //Notification Message
    public final String NOTIFICATION_PLAY = "com.torbedex.rcplayer.notification.play";
    /**
     * These action strings must match both the filter registered in onCreate and the Intents built
     * in initNotificationButton, or button presses are not received.
     */
    public final String NOTIFICATION_PREV = "com.torbedex.rcplayer.notification.prev";
    public final String NOTIFICATION_NEXT = "com.torbedex.rcplayer.notification.next";
    public final String NOTIFICATION_CLOSE = "com.torbedex.rcplayer.notification.close";

    @Override
    public void onCreate() {
        // A partial wake lock keeps the CPU running while audio plays with the screen off. Only
        // the prepared listener is attached here; the completion and buffering listeners are added
        // after the first prepare.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setOnPreparedListener(preparedListener);
        }

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(NOTIFICATION_PLAY);
        commandFilter.addAction(NOTIFICATION_PREV);
        commandFilter.addAction(NOTIFICATION_NEXT);
        commandFilter.addAction(NOTIFICATION_CLOSE);
        mControllerListener = new ControllerListener();
        // Registered here and unregistered in onDestroy, so the two must stay paired.
        registerReceiver(mControllerListener, commandFilter);
        // Created once and reused: updateNotification rewrites their contents on every refresh.
        smallNotificationView = new RemoteViews(getPackageName(), R.layout.music_notification_small);
        bigNotificationView = new RemoteViews(getPackageName(), R.layout.music_notification_big);

        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The bound screen is leaving, so seek bar updates stop, but the player itself keeps
        // running.
        if (mPlayerInterface != null) {
            mPlayerInterface.stopSeekBar();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            // The player is set to null after release; stop and switchMusic check for null before
            // touching it.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        unregisterReceiver(mControllerListener);
        super.onDestroy();
    }

    //MusicPlayer에서 Service로 올때 호출해주는 메소드
    public void setMusicPlayer(MusicPlayer mp) {
        // mRCPlayer is taken from the interface and later used as the Context for setDataSource,
        // so this must be called before setMusic.
        mMusicPlayer = mp;
        mPlayerInterface = mp.mPlayerInterface;
        mRCPlayer = mPlayerInterface.mRCPlayer;
    }

    //LocalPlayer에서 리스트를 받아오는 메소드
    public void setPlayList() {
        // Clearing first and then copying the element references keeps the service list separate
        // from later changes to LocalPlayer's list.
        playList.clear();
        selectedPos = mLocalPlayer.selectedPos;
        playList.addAll(mLocalPlayer.playList);
    }

    //셋팅된 리스트에서 재생할 uri를 구해오는 메소드
    public void setMusic() {
        FileBean fb = playList.get(selectedPos);
        // Local entries play from their file path. Every other location plays from its URL and
        // shows the loading indicator until onPrepared hides it.
        switch (fb.location) {
            case FileBean.LOCATION_LOCAL:
                mUri = fb.localPath;
                break;
            default:
                mUri = fb.url;
                if (mPlayerInterface != null) {
                    mPlayerInterface.showLoading();
                }
                break;
        }
        // reset returns the player to the idle state, which is the only state where setDataSource
        // is allowed, whatever state the previous track left it in.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(mRCPlayer, Uri.parse(mUri));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // prepareAsync returns at once, and playback continues in preparedListener. If it
            // throws, stop resets the screen.
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            stop();
        }
    }

    //재생
    public void play() {
        // The flag is set before starting so notification and UI refreshes show the playing state.
        isPlay = true;
        mMediaPlayer.start();
        if (mPlayerInterface != null) {
            mRCPlayer.openNowPlaying();
            mRCPlayer.setNowPlayingInfo();
            mPlayerInterface.startSeekBar();
            mPlayerInterface.switchPlayButton(true);
            mPlayerInterface.startLyric();
        }
        updateNotification();
    }

    //일시정지
    public void pause() {
        // Posts a PAUSE message so that the player pause and the UI changes happen inside the
        // Handler callback rather than in the caller.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = PAUSE;
                handler.sendMessage(msg);
            }
        });
        t.start();
    }

    //정지
    public void stop() {
        // Leaves isPlay unchanged, so callers that want to stay stopped set it to false
        // themselves, as close and REPEAT_NONE do.
        if (mPlayerInterface != null) {
            mRCPlayer.closeNowPlaying();
            mPlayerInterface.stopSeekBar();
            mPlayerInterface.stopLyric();
            mPlayerInterface.resetPlayingStatus();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    //이전곡 재생
    public void previous() {
        // mPlayerInterface is used without a null check, so setMusicPlayer must have run. The step
        // of -1 is passed to PlayerUtils.getPosition together with the mode, list size and current
        // index.
        mPlayerInterface.setSeekBarBuffer(0);
        selectedPos = PlayerUtils.getPosition(playMode, playList.size(), selectedPos, -1);
        switchMusic();
    }

    //다음곡 재생
    public void next() {
        mPlayerInterface.setSeekBarBuffer(0);
        selectedPos = PlayerUtils.getPosition(playMode, playList.size(), selectedPos, 1);
        switchMusic();
    }

    //이전곡/다음곡 재생시 필요한 설정 & UI설정 작업
    private void switchMusic() {
        // Order matters: stop the old track, refresh the UI or thumbnail, then prepare the new
        // track. Because isPlay stays true, onPrepared starts the new track automatically.
        if (isPlay) {
            thumbnailVisibility = View.INVISIBLE;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        if (mPlayerInterface != null) {
            // When the music screen is showing, MusicPlayer.changeMusic updates it; otherwise the
            // service fetches the thumbnail itself for the notification.
            if (mPlayerInterface.getPlayerType() == PlayerInterface.PLAYER_MUSIC) {
                mPlayerInterface.resetSeekBar();
                mMusicPlayer.changeMusic();
                mPlayerInterface.setSpinnerPos(selectedPos);
                mPlayerInterface.initLyricView(playList.get(selectedPos));
            } else {
                loadThumbnail();
            }
        }
        setMusic();
        updateNotification();
    }

    //Music 재생시간을 불러오는 메소드
    public int getDuration() {
        // Returns -1 when the list is empty, when a DMS entry has no duration string, or when no
        // interface is set for player-backed locations. DMS takes the duration from the entry's
        // metadata instead of the player.
        if (playList.size() > 0) {
            FileBean fb = playList.get(selectedPos);
            switch (fb.location) {
                case FileBean.LOCATION_LOCAL:
                    if (mPlayerInterface != null) {
                        return mMediaPlayer.getDuration();
                    }
                    break;

                case FileBean.LOCATION_DMS:
                    if (fb.duration != null) {
                        return MediaUtils.getDurationFromString(fb.duration);
                    }
                    break;

                case FileBean.LOCATION_SAMBA:
                    if (mPlayerInterface != null) {
                        return mMediaPlayer.getDuration();
                    }
                    break;

                case FileBean.LOCATION_DROPBOX:
                    if (mPlayerInterface != null) {
                        return mMediaPlayer.getDuration();
                    }
                    break;
            }
        }
        return -1;
    }

    //시크바 표시를 위해 Music 재생중 재생시간을 불러오는 메소드
    public int getMusicPosition() {
        // Returns -1 whenever no interface is attached, even if a track is playing.
        return mPlayerInterface != null ? mMediaPlayer.getCurrentPosition() : -1;
    }

    //Notification 띄우는 메소드
    public void startForeGround() {
        // The flag must be set before the posted UPDATE_NOTIFICATION runs, because
        // updateNotification does nothing without it.
        isForeGround = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = UPDATE_NOTIFICATION;
                handler.sendMessage(msg);
            }
        });
        t.start();
    }

    //Notification 없애주는 메소드
    public void stopForeGround() {
        isForeGround = false;
        // stopForeground(true) removes the notification, and cancel covers a notification posted
        // through notify while not in the foreground.
        stopForeground(true);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(notificationID);
        }
    }

    //Thumbnail 처리하는 메소드
    public void loadThumbnail() {
        // The lookup runs on its own thread, and only the finished result goes back through the
        // Handler. A missing result, or a location that matches no case, falls back to the bundled
        // music icon.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                FileBean fb = playList.get(selectedPos);
                thumbnail = null;
                switch (fb.location) {
                    case FileBean.LOCATION_LOCAL:
                        thumbnail = ImageUtils.getMusicThumbnail(MusicService.this, fb.localPath);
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
                }
                if (thumbnail == null) {
                    thumbnail = BitmapFactory.decodeResource(mRCPlayer.getResources(), R.drawable.ic_music_thumbnail);
                }
                if (mMusicPlayer != null) {
                    mMusicPlayer.setMusicThumbnail();
                }
                thumbnailVisibility = View.VISIBLE;
                // A refresh is posted only if a notification was built before, so loading a
                // thumbnail never creates one by itself.
                if (mNotification != null) {
                    handler.sendEmptyMessage(UPDATE_NOTIFICATION);
                }
            }
        });
        t.start();
    }

    //Notoficatio UI 설정하는 메소드
    private void updateNotification() {
        if (isForeGround) {
            // Null metadata fields become empty strings so the text views are cleared instead of
            // keeping the previous track's text.
            FileBean fb = playList.get(selectedPos);
            String title, artist, album;
            title = fb.songTitle != null ? fb.songTitle : "";
            artist = fb.artist != null ? fb.artist : "";
            album = fb.album != null ? fb.album : "";
            Intent notificationIntent = new Intent(this, RCPlayer.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            smallNotificationView.setViewVisibility(R.id.music_notification_thumbnail, thumbnailVisibility);
            smallNotificationView.setImageViewBitmap(R.id.music_notification_thumbnail, thumbnail);
            smallNotificationView.setTextViewText(R.id.music_notification_title, title);
            smallNotificationView.setTextViewText(R.id.music_notification_artist, artist);
            smallNotificationView.setTextViewText(R.id.music_notification_albuim, album);
            bigNotificationView.setViewVisibility(R.id.music_notification_thumbnail, thumbnailVisibility);
            bigNotificationView.setImageViewBitmap(R.id.music_notification_thumbnail, thumbnail);
            bigNotificationView.setTextViewText(R.id.music_notification_title, title);
            bigNotificationView.setTextViewText(R.id.music_notification_artist, artist);
            bigNotificationView.setTextViewText(R.id.music_notification_albuim, album);
            // The toggle shows the play image while paused and the pause image while playing.
            if (!isPlay) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_player_play);
                smallNotificationView.setImageViewBitmap(R.id.music_notification_play, bm);
                bigNotificationView.setImageViewBitmap(R.id.music_notification_play, bm);
            } else {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_player_pause);
                smallNotificationView.setImageViewBitmap(R.id.music_notification_play, bm);
                bigNotificationView.setImageViewBitmap(R.id.music_notification_play, bm);
            }
            // Both views get their button intents again on each refresh because the views are
            // reused.
            initNotificationButton(smallNotificationView);
            initNotificationButton(bigNotificationView);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentIntent(resultPendingIntent);
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            }

            // A new Notification is built on every refresh and given the reused remote views
            // directly.
            mNotification = builder.build();

            if (mNotification != null) {
                mNotification.contentView = smallNotificationView;
                mNotification.bigContentView = bigNotificationView;
                // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
                mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                mNotificationManager.notify(notificationID, mNotification);
                startForeground(notificationID, mNotification);
            }
        }
    }

    //Notification 버튼 초기화하는 메소드
    private void initNotificationButton(RemoteViews view) {
        // Every PendingIntent uses request code 0, but each Intent has its own action, so the
        // system keeps them distinct and each button fires its own broadcast.
        Intent playIntent = new Intent(NOTIFICATION_PLAY);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, playIntent, 0);
        view.setOnClickPendingIntent(R.id.music_notification_play, pendingIntent);

        Intent nextIntent = new Intent(NOTIFICATION_NEXT);
        pendingIntent = PendingIntent.getBroadcast(this, 0, nextIntent, 0);
        view.setOnClickPendingIntent(R.id.music_notification_next, pendingIntent);

        // Only the big layout has previous and close buttons; the small one has play and next
        // only.
        if (view.getLayoutId() == R.layout.music_notification_big) {
            Intent prevIntent = new Intent(NOTIFICATION_PREV);
            pendingIntent = PendingIntent.getBroadcast(this, 0, prevIntent, 0);
            view.setOnClickPendingIntent(R.id.music_notification_prev, pendingIntent);

            Intent closeIntent = new Intent(NOTIFICATION_CLOSE);
            pendingIntent = PendingIntent.getBroadcast(this, 0, closeIntent, 0);
            view.setOnClickPendingIntent(R.id.music_notification_close, pendingIntent);
        }
    }

    //Notification 버튼 클릭 리스너
    private class ControllerListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // PLAY toggles between pause and play according to isPlay.
            if (action.equals(NOTIFICATION_PLAY)) {
                if (isPlay) {
                    pause();
                } else {
                    play();
                }
            }
            if (action.equals(NOTIFICATION_PREV)) {
                previous();
            }
            if (action.equals(NOTIFICATION_NEXT)) {
                next();
            }
            if (action.equals(NOTIFICATION_CLOSE)) {
                // isPlay is cleared before stopping so that no later onPrepared restarts playback.
                isPlay = false;
                stop();
                stopForeGround();
            }
        }
    }

    /**
     * Lets a bound client call the service's public methods directly.
     */
    public class MusicBinder extends Binder { //Binder 객체 생성
        public MusicService getService() { //자기자신의 Service 객체 return
            return MusicService.this;
        }
    }

    /**
     * Built without an explicit Looper, so it uses the Looper of the thread that constructs the
     * service.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PAUSE:
                    mMediaPlayer.pause();
                    isPlay = false;
                    // The check is on mMusicPlayer but the calls go through mPlayerInterface;
                    // setMusicPlayer assigns both together.
                    if (mMusicPlayer != null) {
                        mPlayerInterface.stopSeekBar();
                        mPlayerInterface.switchPlayButton(false);
                        mPlayerInterface.stopLyric();
                    }
                    updateNotification();
                    break;
                case UPDATE_NOTIFICATION:
                    updateNotification();
                    break;
            }
            return true;
        }
    });
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Clears the buffer display, pushes the new duration and hides the loading indicator.
            // The buffering listener is attached only when an interface exists.
            if (mPlayerInterface != null) {
                mPlayerInterface.setSeekBarBuffer(0);
                mPlayerInterface.setDuration();
                if (mPlayerInterface != null) {
                    mPlayerInterface.hideLoading();
                }
                mMediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            }
            // Example: next() while playing leaves isPlay true, so preparation finishes here and
            // playback starts; after REPEAT_NONE completion isPlay is false and the track stays
            // prepared but silent.
            if (isPlay) {
                play();
            }
            mMediaPlayer.setOnCompletionListener(completionListener);
        }
    };
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Completions with no positive duration are ignored. REPEAT_NONE clears isPlay and
            // prepares the same track without starting it. REPEAT_ONE keeps isPlay true, so
            // preparing the same track again restarts it. REPEAT_ALL and SHUFFLE move on through
            // next.
            if (mediaPlayer.getDuration() > 0) {
                switch (playMode) {
                    case REPEAT_NONE:
                        isPlay = false;
                        stop();
                        setMusic();
                        break;
                    case REPEAT_ONE:
                        if (mMusicPlayer != null) {
                            mPlayerInterface.resetSeekBar();
                        }
                        stop();
                        setMusic();
                        break;
                    default:
                        next();
                        break;
                }
            }
        }
    };
    MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mPlayerInterface != null) {
                // Buffer percentages reach the seek bar only while the music screen is the active
                // player type.
                if (mPlayerInterface.getPlayerType() == PlayerInterface.PLAYER_MUSIC) {
                    mPlayerInterface.setSeekBarBuffer(percent);
                }
            }
        }
    };
}
