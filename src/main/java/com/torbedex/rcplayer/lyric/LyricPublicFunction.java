/*
 * Shows lyrics for the current song, taking the song from setFileBean and drawing into a LyricView
 * supplied through initLyric or setLyricView. initLyric turns the song into a local .lrc path and
 * loads that file if it exists. If there is no file and the device is online, a search task runs
 * in automatic mode, which downloads the first result through the shared LRCDownloader, writes it
 * to that path and then loads it. While lyrics are shown, a LyricTask loop polls the SeekBar
 * position every 500 ms and asks the view for the current sentence. It then posts a redraw with a
 * fade-in through a Handler. Most methods need the file bean and the LyricView set first, and
 * mToolBar is set only by getLyricList.
 */
package com.torbedex.rcplayer.lyric;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.ToolBar;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.bean.LyricBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LyricPublicFunction {
	
	/**
	 * Created lazily by SearchLyricTask and reused afterwards, so it keeps the last search list
	 * and error code; DownloadlyricTask downloads from that list.
	 */
	private LRCDownloader mLRCDownloader;
	public FileBean mFileBean;
	public ImageView lyricFullScreen;
	public ImageView searchLyric;
	private LinearLayout loadLayout;
	private SeekBar mSeekBar;
	private ToolBar mToolBar;
	private LyricView lyricView;
	/**
	 * Path from getDmsLrcPath; DownloadlyricTask.onPostExecute reads this field, not its own
	 * parameter, so it reflects the song current when the download ends.
	 */
	private String lrcFilePath;
	
	private LyricTask mLyricTask = null;
	private DownloadlyricTask mDownloadlyricTask = null;
	private SearchLyricTask mSearchLyricTask = null;
	private RCPlayer mRCPlayer;
	public boolean isSearching = false;
	/**
	 * Local path or URL chosen in setFileBean and passed to LyricView.init.
	 */
	public String mUri="";
	
	public LyricPublicFunction(RCPlayer rcp) {
		createLyricFolder();
		mRCPlayer = rcp;
		loadLayout=(LinearLayout) rcp.getPlayerInterface().musicLayout.findViewById(R.id.player_music_lyric_loading);
	}

	/**
	 * index selects the entry of the downloader's current search list to download; the thread pool
	 * executor keeps it from queueing behind other AsyncTasks.
	 */
	public void getLyric(int index) {
		lrcFilePath =getDmsLrcPath();
		// 启动后台任务更新
		mDownloadlyricTask = new DownloadlyricTask();
		mDownloadlyricTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lrcFilePath, String.valueOf(index));
	}
	
	/**
	 * Any pending download is stopped first, which also clears isHaveLyric and hides the loading
	 * view, before the new song's lyric is looked up.
	 */
	public void initLyric(LyricView lv) {
		lyricView=lv;
		stopDownloadTask();
		if (mFileBean.songTitle!=null && mFileBean.artist!=null) {
			if (mFileBean.songTitle!=null) {
				// Restarts drawing from the first sentence for the new song.
				lyricView.index=0;
				lrcFilePath=getDmsLrcPath();
				File f=new File(lrcFilePath);
				if (!f.exists()) {
					showLoading();
					// 判断是否有无网络连接，无网络则直接切换封面
					if (isNetworkConnected()) {
						// A 3 second timeout with action 0 means the first search result is
						// downloaded automatically.
						startSearchTask(3*1000, 0);
					} else {
						lyricView.isHaveLyric=false;
						stopLyricTask();
						switchThumbnail();
					}
				} else {
					// 加载歌词文件
					lyricView.init(mUri, mFileBean.songTitle, lrcFilePath);
					switchThumbnail();
				}
			} else {
				lyricView.isHaveLyric=false;
				stopLyricTask();
			}
		} else {
			lyricView.isHaveLyric=false;
			stopLyricTask();
		}
	}
	
	/**
	 * Returns the whole body decoded as UTF-8 with every line ended by a newline, or null if any
	 * step throws; only the content stream is closed.
	 */
	public static String getHtmlByUrl(String url) {
		String html = null;
		HttpGet httpget = null;
		HttpResponse response;
		InputStream is = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();

			httpget = new HttpGet(url);
			response = httpclient.execute(httpget);
			is = response.getEntity().getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader( is, "UTF-8"));

			StringBuffer sb = new StringBuffer();
			String data = null;
			while ((data = br.readLine()) != null) {
				sb.append(data + "\n");
			}
			html = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return html;
	}
	
	
	/**
	 * Example: a local path "/sdcard/Music/a.mp3" splits into "", "sdcard", "Music", "a.mp3"; the
	 * loop skips the leading empty part and the file name, giving prefix "sdcard_Music_", then
	 * lyricsPath + prefix + title + ".lrc". Non-local songs get no prefix.
	 */
	public String getDmsLrcPath() {
		String prefix="";
		if(mFileBean.location==FileBean.LOCATION_LOCAL){
			String[] path=mFileBean.localPath.split("\\/");
			for (int i = 1; i < path.length - 1; i++) {
				prefix+=path[i]+"_";
			}
		}
		String parseFilePath = AppConfig.lyricsPath + prefix + mFileBean.title
				+ ".lrc";
		return parseFilePath;
	}
	
	public void ShowAlertDialog(String title, String content) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mRCPlayer);
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Any running loop is cancelled first so two loops never poll at once; the view is hidden
	 * instead when it has no lyric but a seek bar is set.
	 */
	public void startLyricTask() {
		if (lyricView != null && lyricView.isHaveLyric) {
			if (mLyricTask != null && !mLyricTask.isCancelled()) {
				mLyricTask.cancel(true);
			}
			if (mSeekBar != null) {
				lyricView.setVisibility(View.VISIBLE);
				mLyricTask = null;
				if (mLyricTask == null) {
					mLyricTask = new LyricTask();
				}
				lyricView.setVisibility(View.VISIBLE);
				// The argument is not read by doInBackground.
				mLyricTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
			}
		} else if (mSeekBar != null) {
			lyricView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * cancel(true) interrupts the loop's sleep; the thumbnail alpha is then updated for the new
	 * state.
	 */
	public void stopLyricTask() {
		if (mLyricTask != null) {
			mLyricTask.cancel(true);
			mLyricTask = null;
		}
		switchThumbnail();
	}
	
	/**
	 * Needs lyricView to be set, since it is dereferenced before the task check.
	 */
	public void stopDownloadTask() {
		lyricView.isHaveLyric=false;
		hideLoading();
		if (mDownloadlyricTask != null && !mDownloadlyricTask.isCancelled()) {
			mDownloadlyricTask.cancel(true);
		}
		mDownloadlyricTask = null;
	}
	
	/**
	 * timeOut is in milliseconds; action 0 downloads the first result automatically, any other
	 * value sends the list to the toolbar.
	 */
	public void startSearchTask(int timeOut, int action) {
		stopSearchTask();
		if(isNetworkConnected()){
			mSearchLyricTask = new SearchLyricTask();
			mSearchLyricTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeOut, action);
		} else {
			String message=getErrorMessage(407);
			mToolBar.showLyricMessage(message);
		}
	}
	
	public void stopSearchTask() {
		if (mSearchLyricTask != null && !mSearchLyricTask.isCancelled()) {
			mSearchLyricTask.cancel(true);
		}
		mSearchLyricTask=null;
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mRCPlayer.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network counts as offline.
		return ni != null && ni.isConnected();
	}
	
	public void setLyricView(LyricView lyricView) {
		this.lyricView = lyricView;
	}
	
	public void setFileBean(FileBean fb) {
		mFileBean=fb;
		// For any other location mUri keeps the previous song's value.
		switch(fb.location){
		case FileBean.LOCATION_LOCAL:
			mUri=fb.localPath;
			break;
		case FileBean.LOCATION_DMS:
			mUri=fb.url;
			break;
		}
	}
	
	public void setSeekBar(SeekBar seekBar) {
		mSeekBar=seekBar;
	}
	
	/**
	 * Runs until cancelled, keeping the view's current sentence in step with the SeekBar.
	 */
	public class LyricTask extends AsyncTask<Integer, Integer, Boolean> {

		private long time;

		@Override
		protected Boolean doInBackground(Integer... par) {
			if (time <= 100) {
				time = 100;
			}
			while (true) {
				if (isCancelled()) {
					break;
				}
				if (lyricView != null) {
					try {
						// The SeekBar progress is used as the playback time given to updateIndex.
						time = mSeekBar.getProgress();
						long sleeptime = lyricView.updateIndex(time);
						time += sleeptime;
						// updateIndex returns -1 when there is no current sentence, which sets the
						// blank flag.
						if (sleeptime == -1) {
							lyricView.setBlankFlag(true);
						} else {
							lyricView.setBlankFlag(false);
						}
						// Cancellation is checked again so no redraw is posted after the task has
						// been stopped.
						if (isCancelled()) {
							mHandler.removeCallbacks(mUpdateResults);
						} else {
							mHandler.post(mUpdateResults);
							try {
								// cancel(true) interrupts this sleep; the exception is printed and
								// the loop then exits on the next isCancelled check.
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} catch (IllegalStateException e) {
					}
				}
			}
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

	}
	
	// 歌词同步任务更新主线程
	Handler mHandler = new Handler();
	// 创建Runnable
	private Runnable mUpdateResults = new Runnable() {
		public void run() {
			lyricView.invalidate(); // 刷新调用onDraw重绘
			// 动画特效效果
			int ran = 1;
			Animation anim = null;
			switch (ran) {
			case 1:
				anim = new AlphaAnimation(0.1f, 1.0f);
				break;
			case 2:
				anim = new TranslateAnimation(0, 0, 60, 10);
				break;
			default:
				anim = new AlphaAnimation(0.1f, 1.0f);
				break;
			}
			anim.setDuration(300);
			anim.setInterpolator(new AccelerateInterpolator(3f));
			lyricView.setAnimation(anim);
			anim.start();
		}
	};
	
	/**
	 * Parameters are the target .lrc path and the search-list index as a string.
	 */
	public class DownloadlyricTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String lrcPath = params[0];
			int index = Integer.parseInt(params[1]);
			
			// The lyric is written only when download returns 200; otherwise no file appears and
			// onPostExecute loads nothing.
			if (mLRCDownloader.download(index) == 200) {
				String lyric = mLRCDownloader.getLyrictext();
				Writer out = null;
				try {
					File lrcFile = new File(lrcPath);
					out = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(lrcFile), "UTF-8"));
					out.append(lyric);
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A partial file would pass for a lyric, so it is closed and removed.
					try {
						if (out != null) out.close();
					} catch (IOException e1) {
					}
					new File(lrcPath).delete();
				}
			}
			// The result is not used; success is judged by the file existing in onPostExecute.
			return true;
		}

		@Override
		protected void onCancelled() {
			stopLyricTask();
			lyricView.isHaveLyric = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			hideLoading();
			File tf = new File(lrcFilePath);
			if(tf != null && tf.exists() ) {
				lyricView.init(mUri, mFileBean.songTitle, lrcFilePath); //调用初始化时解析LRC文件
				startLyricTask();
				switchThumbnail();
			}
			super.onPostExecute(result);
		}
	};
	
	public class SearchLyricTask extends AsyncTask<Integer, Integer, ArrayList<LyricBean>> {
		
		private int action=0;
		@Override
		protected ArrayList<LyricBean> doInBackground(Integer... params) {
			int timeOut=params[0];
			action = params[1];
			// Reusing the downloader keeps its search list for later getLyricList calls.
			if (mLRCDownloader == null) {
				mLRCDownloader=new LRCDownloader(mFileBean.artist, mFileBean.songTitle);
			} else {
				mLRCDownloader.setData(mFileBean.artist, mFileBean.songTitle);
			}
			mLRCDownloader.setTimeOut(timeOut);
			return mLRCDownloader.searchLyricList();
		}
		
		@Override
		protected void onPostExecute(ArrayList<LyricBean> list) {
			// A non-zero action shows the results or an error in the toolbar; action 0 downloads
			// entry 0.
			if (action != 0) {
				if (list.size()>0) {
					mToolBar.setLyricList(list);
				} else {
					// 搜索到的歌词数目为零
					if (mLRCDownloader.errorCode != 200) {
						String message=getErrorMessage(mLRCDownloader.errorCode);
						mToolBar.showLyricMessage(message);
					}
				}
			} else {
				if (mToolBar != null) {
					mToolBar.closeLyricDialog();
				}
				showLoading();
				getLyric(0);
			}
			super.onPostExecute(list);
		}

	}
	
	// 初始化歌词文件夹
	private void createLyricFolder() {
		File lyricFolder=new File(AppConfig.lyricsFolderPath);
		if (!lyricFolder.exists()) {
			lyricFolder.mkdirs();
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the lyric view's space in the layout while loading.
	 */
	public void showLoading() {
		loadLayout.setVisibility(View.VISIBLE);
		lyricView.setVisibility(View.INVISIBLE);
	}
	
	public void hideLoading() {
		loadLayout.setVisibility(View.GONE);
		if (lyricView.isHaveLyric) {
			lyricView.setVisibility(View.VISIBLE);
		} else {
			lyricView.setVisibility(View.INVISIBLE);
		}
	}
	
	public boolean isHaveLyric() {
		return lyricView.isHaveLyric;
	}
	
	/**
	 * Cover art is dimmed to 0.3 alpha under shown lyrics and restored to full otherwise, only
	 * while the player screen is current.
	 */
	public void switchThumbnail() {
		if (mRCPlayer.currentStatus==RCPlayer.PLAYER) {
			if (lyricView != null && lyricView.isHaveLyric) {
				mRCPlayer.getPlayerInterface().setMusicThumbnailAlpha(0.3f);
			} else {
				mRCPlayer.getPlayerInterface().setMusicThumbnailAlpha(1f);
			}
		}
	}
	
	public void getLyricList(ToolBar tb) {
		mToolBar=tb;
		// 如果已经获取了歌词列表就直接显示
		if (mLRCDownloader!=null && mLRCDownloader.getLyricList().size()>0) {
			mToolBar.setLyricList(mLRCDownloader.getLyricList());
		} else {
			// The search uses a 10 second timeout with action 1, so results go to the toolbar.
			startSearchTask(10 * 1000, 1);
		}
	}
	
	/**
	 * An empty list makes the next getLyricList call search again.
	 */
	public void clearLyricList() {
		if (mLRCDownloader!=null && mLRCDownloader.getLyricList().size()>0) {
			mLRCDownloader.getLyricList().clear();
		}
	}
	
	/**
	 * 404 selects no result, 405 timeout and 407 no network; any other code gives the
	 * unknown-error text.
	 */
	private String getErrorMessage(int errorCode) {
		String msg=mRCPlayer.getString(R.string.lyric_search_error_unknown);
		switch(errorCode){
		case 404:
			msg=mRCPlayer.getString(R.string.lyric_search_no_result);
			break;
		case 405:
			msg=mRCPlayer.getString(R.string.lyric_search_error_timeout);
			break;
		case 407:
			msg=mRCPlayer.getString(R.string.lyric_search_error_no_network);
			break;
		default:
			break;
		}
		return msg;
	}
}
