package com.torbedex.rcplayer.lyric;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lines of an .lrc file, ordered by time. A line may carry several [mm:ss.xx] tags and the
 * lines may come in any order; other tags such as [ar:] and untagged lines are skipped. The file's
 * charset is detected.
 */
public class Lyric {
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+(\\.\\d+)?)\\]");

	public List<Sentence> list = new ArrayList<Sentence>();

	public Lyric(File lrcFile, PlayListItem item, String type) {
		try {
			byte[] data = new byte[(int) lrcFile.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(lrcFile));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			for (String line : decode(data).split("[\r\n]+")) {
				line = line.trim();
				Matcher m = TIME_TAG.matcher(line);
				List<Long> times = new ArrayList<Long>();
				while (m.lookingAt()) {
					times.add(Long.parseLong(m.group(1)) * 60000 + Math.round(Double.parseDouble(m.group(2)) * 1000));
					m.region(m.end(), line.length());
				}
				for (long time : times) {
					list.add(new Sentence(line.substring(m.regionStart()).trim(), time));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (list.isEmpty()) {
			list.add(new Sentence(item.name, 0));
		}
		Collections.sort(list, new Comparator<Sentence>() {
			@Override
			public int compare(Sentence a, Sentence b) {
				return a.fromTime < b.fromTime ? -1 : a.fromTime > b.fromTime ? 1 : 0;
			}
		});
		for (int i = 0; i < list.size(); i++) {
			Sentence s = list.get(i);
			s.toTime = i + 1 < list.size() ? list.get(i + 1).fromTime : Math.max(item.length, s.fromTime);
		}
	}

	/**
	 * Index of the line playing at the time (ms), or -1 before the first line.
	 */
	public int getNowSentenceIndex(long time) {
		int index = -1;
		for (int i = 0; i < list.size() && list.get(i).fromTime <= time; i++) {
			index = i;
		}
		return index;
	}

	/**
	 * Text in the charset the detector finds, UTF-8 when it finds none; a byte-order mark is dropped.
	 */
	static String decode(byte[] data) {
		UniversalDetector detector = new UniversalDetector(null);
		detector.handleData(data, 0, data.length);
		detector.dataEnd();
		String charset = detector.getDetectedCharset();
		if (charset == null || !Charset.isSupported(charset)) {
			charset = "UTF-8";
		}
		String text = new String(data, Charset.forName(charset));
		return text.startsWith("\uFEFF") ? text.substring(1) : text;
	}
}
