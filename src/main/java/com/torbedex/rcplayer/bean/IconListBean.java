/*
 * Holds an icon bitmap and title with two ints and an object.
 */
package com.torbedex.rcplayer.bean;

import android.graphics.Bitmap;

public class IconListBean {
	public Bitmap icon;
	public int arg1;
	public int arg2;
	public Object obj;
	public String title;
}
