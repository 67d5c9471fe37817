package com.torbedex.rcplayer.localplayer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torbedex.rcplayer.PlayerInterface;

/**
 * The photo player's pager (one PhotoView per page). A tap is handled by the page's PhotoView,
 * which shows or hides the bars; a swipe by the user stops the slideshow timer, and
 * PlayerInterface's page listener starts it again once the pager settles.
 */
public class ImageViewPager extends ViewPager {
	public PlayerInterface mPlayerInterface;

	public ImageViewPager(Context context) {
		super(context);
		init();
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Added beside the listener PlayerInterface sets, which is called as well.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_DRAGGING && mPlayerInterface != null) {
					mPlayerInterface.stopPhotoRunnable();
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A pinch in PhotoView can leave the pager with a pointer index that is gone, and
		// ViewPager then throws "pointerIndex out of range" (IllegalArgumentException on a device,
		// IllegalStateException under Robolectric); the event is dropped instead.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException | IllegalStateException e) {
			return false;
		}
	}
}
