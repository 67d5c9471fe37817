package com.torbedex.rcplayer.lyric;

/**
 * The song a Lyric belongs to. Lyric shows the name when the file has no timed line, and ends the
 * last line at the length (ms; 0 when unknown).
 */
public class PlayListItem {
	String name;
	long length;

	public PlayListItem(String name, String location, long length, boolean isFile) {
		this.name = name;
		this.length = length;
	}
}
