package com.torbedex.rcplayer.lyric;

/**
 * One timed lyric line, from fromTime until toTime (ms).
 */
public class Sentence {
	private String content;
	long fromTime;
	long toTime;

	Sentence(String content, long fromTime) {
		this.content = content;
		this.fromTime = fromTime;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Milliseconds until the next line starts.
	 */
	public long getDuring() {
		return toTime - fromTime;
	}
}
