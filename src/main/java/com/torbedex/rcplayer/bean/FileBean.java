/*
 * Holds one browsed entry for adapters and media sources. mediaType takes one of the TYPE_
 * constants and location one of the LOCATION_ constants, and code branches on both, for example to
 * pick image cache options or the music label format.
 */
package com.torbedex.rcplayer.bean;

public class FileBean {
	public String title;
	public String subName;
	public String url;
	public String duration;
	public String sambaPath;
	public String localPath;
	public int mediaType;
	public int location;
	public boolean isExists = true;
	public String cid;
	public String localUrl;
	public String requestPath;
	public String songTitle = "";
	/**
	 * Defaults to empty, not null, which PlayListAdapter formats differently from null.
	 */
	public String artist = "";
	public String album = "";
	public int favoriteID = -1;
	public String thumbnailUrl;
	public boolean isSelected = false;
	public String parentId;
	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_MUSIC = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_OTHER = 4;
	public static final int LOCATION_LOCAL = 1;
	public static final int LOCATION_DMS = 2;
	public static final int LOCATION_SAMBA = 3;
	public static final int LOCATION_FACEBOOK = 4;
	public static final int LOCATION_DROPBOX = 5;

	public FileBean() {
	}
}
