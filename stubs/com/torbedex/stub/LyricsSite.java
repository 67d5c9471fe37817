/*
 * Stand-in for the lyrics web site that LRCDownloader (rcplayer.lyric) searches: no such site can
 * be had, so this plain server answers on this machine from a folder of .lrc files, each named
 * "<artist> - <title>.lrc".
 *   GET /search?artist=A&title=T  one line per file (in name order) whose artist part contains A and title part
 *                                 contains T (case ignored): "id<TAB>artist<TAB>title", UTF-8
 *   GET /lrc/<id>                 that file's bytes (id = file name without ".lrc"), else 404
 * Settings (Java system properties):
 *   lyrics.server      address it listens on, the one LRCDownloader asks (default http://127.0.0.1:33380)
 *   lyrics.site.dir    the folder of .lrc files (default target/lyrics-site)
 *   lyrics.site.delay  milliseconds it waits before each answer, so that callers can time out (default 0)
 */
package com.torbedex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LyricsSite {

	/** Starts the site at lyrics.server; stop it with the returned server's stop(0). */
	public static HttpServer start() throws IOException {
		URI uri = URI.create(System.getProperty("lyrics.server", "http://127.0.0.1:33380"));
		HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", LyricsSite::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange ex) throws IOException {
		try {
			Thread.sleep(Long.getLong("lyrics.site.delay", 0));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		File dir = new File(System.getProperty("lyrics.site.dir", "target/lyrics-site"));
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/search")) {
			Map<String, String> query = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			StringBuilder sb = new StringBuilder();
			String[] names = dir.list();
			if (names == null) names = new String[0];
			Arrays.sort(names);
			for (String name : names) {
				if (!name.endsWith(".lrc")) continue;
				String id = name.substring(0, name.length() - 4);
				String[] at = id.split(" - ", 2);
				String artist = at.length > 1 ? at[0] : "", title = at[at.length - 1];
				if (contains(artist, query.get("artist")) && contains(title, query.get("title"))) {
					sb.append(id).append('\t').append(artist).append('\t').append(title).append('\n');
				}
			}
			body = sb.toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/lrc/") && path.indexOf('/', 5) < 0) {
			File f = new File(dir, path.substring(5) + ".lrc");
			if (f.isFile()) body = Files.readAllBytes(f.toPath());
		}
		ex.getResponseHeaders().set("Content-Type", path.equals("/search") ? "text/plain; charset=utf-8" : "text/plain");
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}

	private static boolean contains(String s, String part) {
		return part == null || s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}
}
