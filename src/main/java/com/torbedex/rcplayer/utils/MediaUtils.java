/*
 * Static helpers for a media player: classifying a file extension through the platform MIME table,
 * converting between milliseconds or seconds and clock text, reading durations and tags with
 * MediaMetadataRetriever, re-decoding tag text by its detected charset, making random strings and
 * mapping a content Uri to a file path. parseInfoToFileBean relies on getCharEncodeType for each
 * tag. No state is kept; each retriever is created and released within one call.
 */
package com.torbedex.rcplayer.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.webkit.MimeTypeMap;

import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.mozilla.universalchardet.UniversalDetector;

public class MediaUtils {

	/**
	 * Expects an extension without the dot, as getFileSubName returns. The MIME type is matched by
	 * substring, so "video/mp4" gives TYPE_VIDEO, and an extension the table does not know gives
	 * TYPE_OTHER.
	 */
	public static int getFileType(String subName) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(subName.toLowerCase(Locale.getDefault()));
		// Treat mkv as video
		if (subName.equals("mkv"))
			mime = "video";

		if (mime != null) {
			if (mime.contains("image")) {
				return FileBean.TYPE_IMAGE;
			} else if (mime.contains("audio")) {
				return FileBean.TYPE_MUSIC;
			} else if (mime.contains("video")) {
				return FileBean.TYPE_VIDEO;
			}
		}
		return FileBean.TYPE_OTHER;
	}

	/**
	 * Returns the text after the last dot, so "dir/song.mp3" gives "mp3". With no dot, lastIndexOf
	 * is -1, so the whole string comes back.
	 */
	public static String getFileSubName(String url) {
		if (url == null || url.trim().length() < 1) {
			return null;
		} else {
			return url.substring(url.lastIndexOf('.') + 1);
		}
	}

	/**
	 * 3,725,000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, giving "1:02:05". 65,000
	 * ms gives "01:05" with no hour field. Any negative value gives "00:00:00".
	 */
	public static String getTimeText(int ms) {
		int totalSeconds, seconds, minutes, hours;
		StringBuilder builder;
		Formatter formatter;
		String timeText;

		if (ms == 0)
			timeText = "00:00";
		else if (ms > 0) {
			totalSeconds = ms / 1000;
			seconds = totalSeconds % 60;
			minutes = (totalSeconds / 60) % 60;
			hours = totalSeconds / 3600;

			builder = new StringBuilder();
			formatter = new Formatter(builder, Locale.getDefault());
			builder.setLength(0);

			if (hours > 0) {
				timeText = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
			} else {
				timeText = formatter.format("%02d:%02d", minutes, seconds).toString();
			}
			formatter.close();
		} else {
			timeText = "00:00:00";
		}
		return timeText;
	}

	/**
	 * Returns seconds, not milliseconds, from a three-field "h:m:s" string, so "01:02:05" gives
	 * 3725. A null text or a non-numeric field gives 0.
	 */
	public static int getTimeFromText(String text) {
		int result = 0;
		if (text != null) {
			String time[] = text.split(":");
			try {
				int hour = Integer.parseInt(time[0]);
				int min = Integer.parseInt(time[1]);
				int sec = Integer.parseInt(time[2]);
				result = hour * 3600 + min * 60 + sec;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns milliseconds and reads the fraction as hundredths, so "0:01:02.50" gives 62 * 1000 +
	 * 50 * 10 = 62500. Nothing is caught here, so a malformed string throws to the caller.
	 */
	public static int getDurationFromString(String duration) {
		String dur_arr[] = duration.split(":");
		int dur_hour = Integer.parseInt(dur_arr[0]);
		int dur_min = Integer.parseInt(dur_arr[1]);
		String dur_sec_arr[] = dur_arr[2].split("\\.");
		int dur_sec = Integer.parseInt(dur_sec_arr[0]);
		int dur_ms = 0;
		if (dur_sec_arr.length == 2) {
			dur_ms = Integer.parseInt(dur_sec_arr[1]);
		}
		return (dur_hour * 3600 + dur_min * 60 + dur_sec) * 1000 + dur_ms * 10;
	}

	public static int getFileDuration(String filePath) {
		int result = 0;
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		try {
			metaRetriever.setDataSource(filePath);
			// A missing duration makes parseInt throw, so any failure leaves result at 0. release
			// sits in its own try, so it still runs after such a failure.
			result = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			metaRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the header-map overload of setDataSource with no headers, which takes a URL. The
	 * duration, or 0 on failure, is also pushed to the player interface before it is returned.
	 */
	public static int getHttpFileDuration(RCPlayer rcp, String filePath) {
		int result = 0;
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		try {
			metaRetriever.setDataSource(filePath, new HashMap<String, String>());
			result = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			metaRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		rcp.getPlayerInterface().setDuration(result);
		return result;
	}

	public static void parseInfoToFileBean(FileBean fb) {
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		try {
			metaRetriever.setDataSource(fb.url, new HashMap<String, String>());

			// If setDataSource throws, these fields keep their old values. A tag the file lacks
			// becomes null.
			fb.artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			fb.album = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			fb.songTitle = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each field is turned back into bytes and decoded with the detected charset; a field with
		// none detected (plain text) stays as read. One try covers all three, so a failure stops
		// later fields but keeps earlier ones.
		try {
			byte[] sourceBytes;
			String resultText, charEncode;

			if (fb.artist != null && fb.artist.length() > 0) {
				sourceBytes = fb.artist.getBytes();
				charEncode = MediaUtils.getCharEncodeType(sourceBytes);
				resultText = charEncode == null ? fb.artist : new String(sourceBytes, charEncode);
				fb.artist = resultText;
			}

			if (fb.album != null && fb.album.length() > 0) {
				sourceBytes = fb.album.getBytes();
				charEncode = MediaUtils.getCharEncodeType(sourceBytes);
				resultText = charEncode == null ? fb.album : new String(sourceBytes, charEncode);
				fb.album = resultText;
			}

			if (fb.songTitle != null && fb.songTitle.length() > 0) {
				sourceBytes = fb.songTitle.getBytes();
				charEncode = MediaUtils.getCharEncodeType(sourceBytes);
				resultText = charEncode == null ? fb.songTitle : new String(sourceBytes, charEncode);
				fb.songTitle = resultText;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// With no title tag, the bean's own title is used.
		if (fb.songTitle == null || fb.songTitle.length() == 0)
			fb.songTitle = fb.title;
		try {
			metaRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws size characters from 26 lowercase letters and 10 digits. A size of zero or less gives
	 * an empty string.
	 */
	public static String getRandomString(int size) {
		String alphabet = "abcdefghijklmnopqrstuvwxyz1234567890";
		char[] alpha = alphabet.toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < size; i++) {
			char c = alpha[random.nextInt(alpha.length)];
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Feeds the whole array in one pass, and dataEnd closes detection. The result is null when no
	 * charset is found, which parseInfoToFileBean takes as a signal to keep the text unchanged.
	 */
	public static String getCharEncodeType(byte[] sourceBytes) {
		UniversalDetector detector = new UniversalDetector(null);
		detector.handleData(sourceBytes, 0, sourceBytes.length);
		detector.dataEnd();
		return detector.getDetectedCharset();
	}

	/**
	 * Reads the DATA column from the first row of the query result, or null when it has no row.
	 */
	public static String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {
		String filePath = null;
		String[] filePathColumn = { MediaColumns.DATA };

		Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);

		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			filePath = cursor.getString(columnIndex);
		}
		cursor.close();
		return filePath;
	}

}
