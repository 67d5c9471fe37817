/*
 * Lazily creates one shared PagerImageLoader using double-checked locking on the volatile field;
 * getInstance hides ImageLoader's static method of the same name so it returns this subclass's
 * instance.
 */
package com.torbedex.rcplayer.bean;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PagerImageLoader extends ImageLoader {
	private volatile static PagerImageLoader instance;

	public static ImageLoader getInstance() {
		return getPagerInstance();
	}

	public static PagerImageLoader getPagerInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) 
					instance = new PagerImageLoader(); 
			}
		}
		return instance;
	}
}
