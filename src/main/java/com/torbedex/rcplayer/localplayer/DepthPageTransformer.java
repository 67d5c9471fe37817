package com.torbedex.rcplayer.localplayer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth page animation: the page moving left slides off as usual, while the page coming in from
 * the right waits behind it, fading in and growing from MIN_SCALE to full size.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			// Off screen
			page.setAlpha(0);
		} else if (position <= 0) {
			// The current page, or the one leaving to the left: default slide
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// The page to the right: held in place against the slide, faded and shrunk by its distance
			page.setAlpha(1 - position);
			page.setTranslationX(page.getWidth() * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
