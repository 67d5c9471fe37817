/*
 * TextView that draws parsed LRC sentences centred horizontally. The current sentence is drawn in
 * bold white at mid height, with earlier sentences stacked above and later ones below, DY apart,
 * until they reach the view's edges. init parses the file through Lyric, builds both paints and
 * requests a redraw. updateIndex is called with a playback time, moves index to the matching
 * sentence and returns that sentence's duration. refresh hands redraws to a Handler on the view's
 * creating thread, so other threads can trigger them.
 */
package com.torbedex.rcplayer.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbedex.rcplayer.R;

import java.io.File;
import java.util.List;

/**
 * 显示歌词View 构造引用传入的歌词文件，当前播放的歌词索引。
 */
public class LyricView extends TextView {
	public String test = "test";
	/**
	 * Message code handled by mHandler to invalidate the view.
	 */
	private static final int Invalidate = 0;
	/**
	 * Written by updateIndex, which is called from a background loop, and read in onDraw.
	 */
	public int index = 0;// 歌词索引
	/**
	 * 画笔 其它 高亮
	 */
	private Paint mPaint, mPathPaint;
	/**
	 * X轴，居中点，行间距
	 */
	private float mX, middleY;
	/**
	 * View height, the lower limit for drawing later sentences.
	 */
	private int mY;
	/**
	 * Line spacing in pixels, 0 until init reads it from resources.
	 */
	private int DY = 0;

	private Lyric mLyric;
	private List<Sentence> list;
	/**
	 * 自身引用，供Handler刷新
	 */
	private LyricView mLyricView = this;
	/**
	 * 是否有歌词文件
	 */
	public boolean isHaveLyric = false;
	public boolean blankFlag = false;
	/**
	 * 保存拉动屏幕距离
	 */
	public float mTouchHistoryY;
	/**
	 * Last canvas given to onDraw, used by clear.
	 */
	private Canvas canvas;

	public LyricView(Context context) {
		super(context);
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 构造并加载歌词文件。
	 * 
	 * @param context
	 *            Activity
	 * @param filePath
	 *            当前播放文件
	 * @param songName
	 *            歌曲名
	 * @param lrcPath
	 *            歌词文件路径
	 */
	public LyricView(Context context, String filePath, String songName,
			String lrcPath) {
		super(context);
		init(filePath, songName, lrcPath);
	}

	/**
	 * isHaveLyric is set to true before parsing, whatever the file holds.
	 */
	public void init(String filePath, String mediaName, String lrcPath) {
		setFocusable(true);
		isHaveLyric = true;
		PlayListItem pli = new PlayListItem(mediaName, filePath, 0, true);
		mLyric = new Lyric(new File(lrcPath), pli, "music");
		list = mLyric.list;
		DY = getResources().getDimensionPixelSize(R.dimen.intervalDistance);
		// Not-high lighted
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.lyricFontSize));
		mPaint.setColor(Color.parseColor("#cfcfcf"));
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setShadowLayer(3, 3, 2, 0xff000000);
		// High lighted
		mPathPaint = new Paint();
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(Color.WHITE);
		mPathPaint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.lyricFontSize));
		mPathPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPathPaint.setShadowLayer(3, 3, 2, 0xff000000);
		// 刷新视图
		refresh();
	}

	/**
	 * 绘制
	 * 
	 * @param canvas
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		// The paints are only created by init, so nothing is drawn before a lyric is loaded, nor
		// while it has no sentences.
		if (mPaint != null && !list.isEmpty()) {
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPathPaint.setTextAlign(Paint.Align.CENTER);
			// 索引越界时修正
			// Before the first sentence the first one is shown as current.
			if (index == -1) {
				index = 0;
			}
			// An index past the end wraps to the first sentence rather than the last.
			if (index > list.size() - 1) {
				index = 0;
			}
			// 高亮绘制当前歌词
			mPathPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(list.get(index).getContent(), mX, middleY, mPathPaint);

			// 向上绘制已播放歌词
			float tempY = middleY;
			// Example: height 800 and DY 60 put earlier lines at 340, 280, 220, 160, 100 and 40,
			// then -20 stops the loop, so at most six lines appear above.
			for (int i = index - 1; i >= 0; i--) {
				tempY -= DY;
				if (tempY < 0) {
					break;
				}
				canvas.drawText(list.get(i).getContent(), mX, tempY, mPaint);
			}
			// 向下绘制未播放歌词
			tempY = middleY;
			for (int i = index + 1; i < list.size(); i++) {
				tempY += DY;
				// With the same numbers, later lines go at 460 through 760, and 820 exceeds the
				// height of 800.
				if (tempY > mY) {
					break;
				}
				canvas.drawText(list.get(i).getContent(), mX, tempY, mPaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mX = w * 0.5f;
		mY = h;
		middleY = h * 0.5f;
	}

	/**
	 * 根据时间更新索引
	 * 
	 * @param time
	 */
	public long updateIndex(long time) {
		// An index of -1 returns -1; an index past the end is clamped to the last sentence before
		// its duration is read.
		index = mLyric.getNowSentenceIndex(time);
		long duration = -1;
		if (index != -1 && list != null) {
			if (index >= list.size()) {
				index = list.size() - 1;
			}
			duration = list.get(index).getDuring();
		}
		return duration;
	}

	/**
	 * Does nothing until onDraw has run once; it empties the sentence list, so later draws show
	 * nothing.
	 */
	public void clear() {
		if (canvas != null) {
			list.clear();
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			refresh();
		}
	}

	/**
	 * A short-lived thread sends the message, so the invalidate itself always runs on mHandler's
	 * thread.
	 */
	public void refresh() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = Invalidate;
				mHandler.sendMessage(msg);
			}
		});
		t.start();
	}

	/**
	 * Uses the looper of the thread that constructs the view.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case Invalidate:
				mLyricView.invalidate();
				break;
			}
			return true;
		}
	});

	public void setBlankFlag(boolean flag) {
		blankFlag = flag;
	}
}
