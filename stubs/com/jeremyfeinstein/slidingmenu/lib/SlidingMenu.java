/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), the side-menu view library,
 * which no package registry serves. Own code with only the members this project calls: a layout
 * put around the activity's content, with a left menu and a right menu beside it. Showing a menu
 * slides the content aside by the menu's width; a swipe from the screen's edge (within the margin)
 * opens the menu of that side, and a touch on the content beside an open menu closes it.
 * Reads no settings.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_CONTENT = 1;
	private static final int LEFT = 1, RIGHT = 2;
	public static final int LEFT_RIGHT = LEFT | RIGHT;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout content;
	private View menu, secondaryMenu;
	private Drawable shadow, secondaryShadow;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private int mode = LEFT, touchMode = TOUCHMODE_MARGIN, margin, behindWidth, shadowWidth;
	private float fadeDegree;
	// the side whose menu is showing (0: the content); the edge a touch started on, and whether it drags
	private int showing, dragSide;
	private boolean dragging;
	private float downX, downY;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behindWidth = (int) (240 * getResources().getDisplayMetrics().density);
		content = new FrameLayout(context);
		addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Moves the activity's content into this view and puts this view in its place (the action bar
	 * stays where it is; SLIDING_CONTENT is the only style here).
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View v = parent.getChildAt(0);
			parent.removeViewAt(0);
			content.addView(v);
		}
		parent.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setMenu(View v) {
		menu = putMenu(menu, v, Gravity.LEFT);
	}

	public void setSecondaryMenu(View v) {
		secondaryMenu = putMenu(secondaryMenu, v, Gravity.RIGHT);
	}

	private View putMenu(View old, View v, int gravity) {
		if (old != null) {
			removeView(old);
		}
		// below the content, which covers it while it is closed
		addView(v, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, gravity));
		setOffset(content.getTranslationX());
		return v;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setTouchmodeMarginThreshold(int px) {
		margin = px;
	}

	public void setBehindWidthRes(int res) {
		behindWidth = getResources().getDimensionPixelSize(res);
		for (View v : new View[] {menu, secondaryMenu}) {
			if (v != null) {
				v.getLayoutParams().width = behindWidth;
				v.requestLayout();
			}
		}
		show(showing);
	}

	public void setShadowWidthRes(int res) {
		shadowWidth = getResources().getDimensionPixelSize(res);
		invalidate();
	}

	public void setShadowDrawable(int res) {
		shadow = getContext().getDrawable(res);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int res) {
		secondaryShadow = getContext().getDrawable(res);
		invalidate();
	}

	/** How dark (0..1) a menu is at the start of its slide; it lightens as it opens. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		invalidate();
	}

	public void showMenu() {
		show(LEFT);
	}

	public void showSecondaryMenu() {
		show(RIGHT);
	}

	public void showContent() {
		show(0);
	}

	public boolean isMenuShowing() {
		return showing == LEFT;
	}

	public boolean isSecondaryMenuShowing() {
		return showing == RIGHT;
	}

	private void show(int side) {
		if ((side == LEFT && menu == null) || (side == RIGHT && secondaryMenu == null)) {
			return;
		}
		showing = side;
		setOffset(side == LEFT ? behindWidth : side == RIGHT ? -behindWidth : 0);
	}

	/** Slides the content by x pixels (> 0 uncovers the left menu, < 0 the right one). */
	private void setOffset(float x) {
		content.setTranslationX(x);
		if (menu != null) {
			menu.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		}
		if (secondaryMenu != null) {
			secondaryMenu.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = content.getTranslationX();
		if (x == 0) {
			return;
		}
		int edge = (x > 0 ? 0 : getWidth()) + (int) x;
		Drawable d = x > 0 ? shadow : secondaryShadow;
		if (d != null) {
			d.setBounds(x > 0 ? edge - shadowWidth : edge, 0, x > 0 ? edge : edge + shadowWidth, getHeight());
			d.draw(canvas);
		}
		float fade = fadeDegree * (1 - Math.min(1, Math.abs(x) / behindWidth));
		if (fade > 0) {
			fadePaint.setColor(Color.argb((int) (255 * fade), 0, 0, 0));
			canvas.drawRect(x > 0 ? 0 : edge, 0, x > 0 ? edge : getWidth(), getHeight(), fadePaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			dragSide = 0;
			if (showing != 0) {
				// a touch on the content beside the open menu is taken, to close the menu
				return showing == LEFT ? downX >= behindWidth : downX <= getWidth() - behindWidth;
			}
			if (touchMode == TOUCHMODE_MARGIN) {
				if (menu != null && (mode & LEFT) != 0 && downX <= margin) {
					dragSide = LEFT;
				} else if (secondaryMenu != null && (mode & RIGHT) != 0 && downX >= getWidth() - margin) {
					dragSide = RIGHT;
				}
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			dragging = startsDrag(ev);
			return dragging;
		}
		return false;
	}

	/** True when the finger has gone sideways past the slop, away from the edge it started on. */
	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		return dragSide != 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
				&& (dragSide == LEFT) == (dx > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return showing != 0 || dragSide != 0;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				dragging = startsDrag(ev);
			}
			if (dragging) {
				float dx = ev.getX() - downX;
				setOffset(dragSide == LEFT ? Math.min(Math.max(dx, 0), behindWidth) : Math.max(Math.min(dx, 0), -behindWidth));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// past half way the menu opens, otherwise it falls back
				boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(content.getTranslationX()) > behindWidth / 2f;
				show(open ? dragSide : 0);
			} else if (showing != 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			dragging = false;
			dragSide = 0;
			return true;
		}
		return true;
	}
}
