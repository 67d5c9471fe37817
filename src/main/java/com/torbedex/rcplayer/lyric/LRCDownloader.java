package com.torbedex.rcplayer.lyric;

import com.torbedex.rcplayer.bean.LyricBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Searches the lyrics site by artist and title and downloads a result's .lrc text. The site's
 * address is the system property lyrics.server. GET /search?artist=&title= answers one result a
 * line, "id TAB artist TAB title" in UTF-8; GET /lrc/id answers the .lrc text. errorCode is 200 when
 * it worked, 404 with no result, 405 on a timeout, 407 when the site can't be reached, else the
 * site's HTTP status.
 */
public class LRCDownloader {
	public int errorCode = 200;
	private String artist;
	private String title;
	private int timeOut = 10000;
	private String lyrictext;
	private ArrayList<LyricBean> lyricList = new ArrayList<LyricBean>();

	public LRCDownloader(String artist, String title) {
		setData(artist, title);
	}

	public void setData(String artist, String title) {
		this.artist = artist;
		this.title = title;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * The results of the last search to finish. Each search fills a list of its own, since the
	 * player can start a second search on this downloader before the first has ended.
	 */
	public ArrayList<LyricBean> getLyricList() {
		return lyricList;
	}

	public String getLyrictext() {
		return lyrictext;
	}

	public ArrayList<LyricBean> searchLyricList() {
		ArrayList<LyricBean> found = new ArrayList<LyricBean>();
		String server = System.getProperty("lyrics.server", "http://127.0.0.1:33380");
		byte[] data = get(server + "/search?artist=" + encode(artist) + "&title=" + encode(title));
		if (data != null) {
			for (String line : new String(data, Charset.forName("UTF-8")).split("\n")) {
				String[] field = line.split("\t");
				if (field.length >= 3) {
					LyricBean lb = new LyricBean();
					lb.id = field[0];
					lb.artist = field[1];
					lb.title = field[2];
					lb.downloadPath = server + "/lrc/" + encode(lb.id);
					found.add(lb);
				}
			}
			if (found.isEmpty()) {
				errorCode = 404;
			}
		}
		lyricList = found;
		return found;
	}

	/**
	 * Downloads result #index of the last search; returns errorCode.
	 */
	public int download(int index) {
		errorCode = 404;
		if (index >= 0 && index < lyricList.size()) {
			byte[] data = get(lyricList.get(index).downloadPath);
			if (data != null) {
				lyrictext = Lyric.decode(data);
			}
		}
		return errorCode;
	}

	private byte[] get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);
			try {
				errorCode = conn.getResponseCode();
				if (errorCode != 200) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				conn.disconnect();
			}
		} catch (SocketTimeoutException e) {
			errorCode = 405;
		} catch (IOException e) {
			errorCode = 407;
		}
		return null;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
