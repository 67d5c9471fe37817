/*
 * Builds a drag shadow from a bitmap the caller supplies, sized exactly to it and drawn unscaled
 * at the canvas origin.
 */
package com.torbedex.rcplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * Drag shadow made of a bitmap (the dragged file row), held by its centre.
 */
public class IconDragShadowBuilder extends View.DragShadowBuilder {
	private Bitmap mBitmap;

	public IconDragShadowBuilder(Context context, Bitmap bitmap) {
		super();
		mBitmap = bitmap;
	}

	@Override
	public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
		shadowSize.set(mBitmap.getWidth(), mBitmap.getHeight());
		// Integer halves, so a 101×51 bitmap is held at (50, 25).
		shadowTouchPoint.set(mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}
}
