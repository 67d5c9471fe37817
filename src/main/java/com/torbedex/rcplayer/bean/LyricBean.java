/*
 * Holds one lyric search result, shown by its artist and title.
 */
package com.torbedex.rcplayer.bean;

public class LyricBean {
	public String id;
	public String title;
	public String artist;
	public String sCode;
	public String downloadPath;
}
