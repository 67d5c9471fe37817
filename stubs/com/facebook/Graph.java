/*
 * Stand-in for the Facebook Graph API server, which can't be had here (no class of the SDK). It answers
 * the Graph paths this project sends from a folder of this machine, system property facebook.dir
 * (default <java.io.tmpdir>/facebook):
 *   me                   GET   id and name: system properties facebook.user.id, facebook.user.name
 *   me/albums            GET   the sub-folders (but "Video"), as {data:[{id,name}]}
 *   me/albums            POST  makes the folder "name", answers {id}
 *   <album id>/photos    GET   the folder's image files, as {data:[{id,name,source}]}
 *   <album id>/photos    POST  writes the bytes "source" to "<message>.jpg" in the folder, answers {id}
 *   me/videos/uploaded   GET   the files of the folder "Video", as {data:[{id,name,source}]}
 *   me/videos            POST  (newUploadVideoRequest) writes the video to "Video/<title>.<ext>"
 * Anything else, an unknown album among it, answers a FacebookRequestError. An id is the hex of the
 * UTF-8 path under the folder; a name is the file name without extension. "source" is a URL of a
 * small HTTP server on 127.0.0.1 (a free port) that serves the folder's files.
 */
package com.facebook;

import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HexFormat;

import org.json.JSONArray;
import org.json.JSONObject;

final class Graph {
	private static HttpServer files;

	private Graph() {
	}

	static File root() {
		File root = new File(System.getProperty("facebook.dir",
				new File(System.getProperty("java.io.tmpdir"), "facebook").getPath()));
		root.mkdirs();
		return root;
	}

	static Response run(Request request) {
		boolean get = request.method == HttpMethod.GET;
		try {
			if (request.session == null || !request.session.isOpened()) {
				return error("OAuthException", "An open session is needed for " + request.graphPath);
			}
			String path = request.graphPath.startsWith("/") ? request.graphPath.substring(1) : request.graphPath;
			Bundle parameters = request.getParameters();
			File root = root();
			if (get && path.equals("me")) {
				return answer(new JSONObject().put("id", System.getProperty("facebook.user.id", "100000000000001"))
						.put("name", System.getProperty("facebook.user.name", "Test User")));
			}
			if (get && path.equals("me/albums")) {
				return list(root, new FileFilter() {
					public boolean accept(File file) {
						return file.isDirectory() && !file.isHidden() && !file.getName().equals("Video");
					}
				});
			}
			if (!get && path.equals("me/albums")) {
				String name = parameters.getString("name", "");
				File album = new File(root, name);
				if (name.isEmpty() || name.contains("/") || !album.isDirectory() && !album.mkdir()) {
					return error("GraphMethodException", "(#100) Invalid album name: " + name);
				}
				return answer(new JSONObject().put("id", id(album)));
			}
			if (get && path.equals("me/videos/uploaded")) {
				return list(new File(root, "Video"), new FileFilter() {
					public boolean accept(File file) {
						return file.isFile() && !file.isHidden();
					}
				});
			}
			if (!get && path.equals("me/videos")) {
				File folder = new File(root, "Video");
				folder.mkdirs();
				String name = request.videoName;
				int dot = name.lastIndexOf('.');
				String title = parameters.getString("title");
				if (title == null || title.trim().isEmpty()) {
					title = dot < 0 ? name : name.substring(0, dot);
				}
				File video = newFile(folder, title, dot < 0 ? "" : name.substring(dot));
				return answer(new JSONObject().put("id", id(write(video, request.video, request.videoLength, request.progress))));
			}
			File album = path.endsWith("/photos") ? find(path.substring(0, path.length() - "/photos".length())) : null;
			if (album != null && album.isDirectory() && get) {
				return list(album, new FileFilter() {
					public boolean accept(File file) {
						String type = URLConnection.guessContentTypeFromName(file.getName());
						return file.isFile() && type != null && type.startsWith("image/");
					}
				});
			}
			if (album != null && album.isDirectory()) {
				byte[] bytes = parameters.getByteArray("source");
				File photo = newFile(album, parameters.getString("message"), ".jpg");
				return answer(new JSONObject().put("id", id(write(photo, new ByteArrayInputStream(bytes), bytes.length, request.progress))));
			}
			return error("GraphMethodException", "Unsupported " + (get ? "get" : "post") + " request: " + request.graphPath);
		} catch (Exception e) {
			return error(e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
		}
	}

	private static Response answer(JSONObject json) {
		return new Response(json, null);
	}

	private static Response error(String type, String message) {
		return new Response(null, new FacebookRequestError(type, message));
	}

	private static Response list(File folder, FileFilter filter) throws Exception {
		JSONArray data = new JSONArray();
		File[] found = folder.listFiles(filter);
		if (found != null) {
			Arrays.sort(found);
			for (File file : found) {
				JSONObject item = new JSONObject().put("id", id(file));
				if (file.isDirectory()) {
					item.put("name", file.getName());
				} else {
					int dot = file.getName().lastIndexOf('.');
					item.put("name", dot > 0 ? file.getName().substring(0, dot) : file.getName()).put("source", url(file));
				}
				data.put(item);
			}
		}
		return answer(new JSONObject().put("data", data));
	}

	private static String relative(File file) {
		return root().toPath().relativize(file.toPath()).toString();
	}

	private static String id(File file) {
		return HexFormat.of().formatHex(relative(file).getBytes(StandardCharsets.UTF_8));
	}

	/** The file or folder of an id, or null. */
	private static File find(String id) {
		try {
			File file = new File(root(), new String(HexFormat.of().parseHex(id), StandardCharsets.UTF_8));
			return file.exists() ? file : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** name (blank: the time), made unique with the time when taken */
	private static File newFile(File folder, String name, String extension) {
		String base = name == null || name.trim().isEmpty() ? String.valueOf(System.currentTimeMillis())
				: name.replaceAll("[/\\\\:*?\"<>|]", "_");
		File file = new File(folder, base + extension);
		return file.exists() ? new File(folder, base + "-" + System.currentTimeMillis() + extension) : file;
	}

	private static File write(File file, InputStream in, long total, Request.UploadDataProgress progress) throws IOException {
		try (InputStream from = in; OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			long done = 0;
			for (int n; (n = from.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				done += n;
				if (progress != null) {
					progress.progress(total, done);
				}
			}
		} catch (IOException | RuntimeException e) {
			file.delete();
			throw e;
		}
		return file;
	}

	/** The loopback URL of a file, started on first use (a daemon, so it doesn't hold the JVM). */
	private static synchronized String url(File file) throws Exception {
		if (files == null) {
			files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			files.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					File served = new File(root(), exchange.getRequestURI().getPath());
					if (!served.isFile()) {
						exchange.sendResponseHeaders(404, -1);
					} else {
						String type = URLConnection.guessContentTypeFromName(served.getName());
						exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
						exchange.sendResponseHeaders(200, served.length());
						Files.copy(served.toPath(), exchange.getResponseBody());
					}
					exchange.close();
				}
			});
			Thread starter = new Thread(files::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
		}
		return new URI("http", null, "127.0.0.1", files.getAddress().getPort(), "/" + relative(file), null, null).toASCIIString();
	}
}
