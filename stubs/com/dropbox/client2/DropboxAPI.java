// Stand-in for the Dropbox Core SDK v1 DropboxAPI. The Dropbox is a folder of this machine: the
// setting dropbox.dir (default <java.io.tmpdir>/dropbox, made when missing); a Dropbox path
// "/a/b" is the file a/b in it. The account's display name is the setting dropbox.user (default:
// the user.name of this machine). media() answers with a file: URL of the file itself.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	public Account accountInfo() throws DropboxException {
		assertLinked();
		Account account = new Account();
		account.displayName = System.getProperty("dropbox.user", System.getProperty("user.name"));
		return account;
	}

	/** hash and rev are not looked at: the stand-in keeps no revisions. */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		assertLinked();
		path = normalize(path);
		File file = existing(path);
		Entry entry = entry(path, file);
		if (entry.isDir && list) {
			File[] children = file.listFiles();
			if (children == null) {
				throw new DropboxIOException(new IOException("Cannot list " + file));
			}
			if (children.length > fileLimit) {
				throw new DropboxServerException(DropboxServerException._406_NOT_ACCEPTABLE, "Too many entries in '" + path + "'");
			}
			entry.contents = new ArrayList<Entry>();
			for (File child : children) {
				entry.contents.add(entry(path.equals("/") ? "/" + child.getName() : path + "/" + child.getName(), child));
			}
		}
		return entry;
	}

	/** ssl is not looked at: the URL is always the file: URL of the file. */
	public DropboxLink media(String path, boolean ssl) throws DropboxException {
		assertLinked();
		DropboxLink link = new DropboxLink();
		link.url = existing(normalize(path)).toURI().toString();
		return link;
	}

	public Entry createFolder(String path) throws DropboxException {
		assertLinked();
		path = normalize(path);
		File file = file(path);
		if (file.exists()) {
			throw new DropboxServerException(DropboxServerException._403_FORBIDDEN, "'" + path + "' already exists");
		}
		if (!file.mkdirs()) {
			throw new DropboxIOException(new IOException("Cannot make " + file));
		}
		return entry(path, file);
	}

	/** Makes missing parent folders, as the service does; reads the stream to its end. */
	public UploadRequest putFileOverwriteRequest(String path, final InputStream is, final long length, final ProgressListener listener) throws DropboxException {
		assertLinked();
		final String target = normalize(path);
		return new UploadRequest() {
			@Override
			public Entry upload() throws DropboxException {
				File file = file(target);
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					long bytes = 0, told = 0;
					int n;
					while ((n = is.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						bytes += n;
						if (listener != null && System.currentTimeMillis() - told >= listener.progressInterval()) {
							listener.onProgress(bytes, length);
							told = System.currentTimeMillis();
						}
					}
					if (listener != null) {
						listener.onProgress(bytes, length);
					}
				} catch (IOException e) {
					throw new DropboxIOException(e);
				}
				return entry(target, file);
			}
		};
	}

	private void assertLinked() throws DropboxUnlinkedException {
		if (!session.isLinked()) {
			throw new DropboxUnlinkedException();
		}
	}

	/** "a//b/" and "/a/b" both give "/a/b"; "", "/" and "//" give "/". */
	private static String normalize(String path) {
		StringBuilder out = new StringBuilder();
		for (String part : path.split("/")) {
			if (part.length() > 0) {
				out.append('/').append(part);
			}
		}
		return out.length() == 0 ? "/" : out.toString();
	}

	private static File file(String path) {
		File root = new File(System.getProperty("dropbox.dir", new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
		root.mkdirs();
		return path.equals("/") ? root : new File(root, path.substring(1));
	}

	private static File existing(String path) throws DropboxServerException {
		File file = file(path);
		if (!file.exists()) {
			throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path '" + path + "' not found");
		}
		return file;
	}

	private static Entry entry(String path, File file) {
		Entry entry = new Entry();
		entry.path = path;
		entry.isDir = file.isDirectory();
		entry.thumbExists = !entry.isDir && entry.fileName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|tiff?)");
		return entry;
	}

	public static class Account {
		public String displayName;
	}

	public static class DropboxLink {
		public String url;
	}

	/** contents is filled only for a folder listed by metadata(..., list = true). */
	public static class Entry {
		public boolean isDir;
		public boolean thumbExists;
		public String path;
		public List<Entry> contents;

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}

		/** "/a/b.mp3" gives "/a", "/b.mp3" gives "/", and the root "/" gives "". */
		public String parentPath() {
			if (path.equals("/")) {
				return "";
			}
			return path.lastIndexOf('/') == 0 ? "/" : path.substring(0, path.lastIndexOf('/'));
		}
	}

	public interface UploadRequest {
		Entry upload() throws DropboxException;
	}
}
