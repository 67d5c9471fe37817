/*
 * Wraps a FileBean with a load flag that starts true until ImageViewAdapter clears it.
 */
package com.torbedex.rcplayer.bean;

public class ImageBean {
	public FileBean fileBean;
	public boolean isLoading = true;
}
