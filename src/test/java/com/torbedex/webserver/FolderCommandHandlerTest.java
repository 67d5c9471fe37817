/*
 * Starts the app's HttpServer on a free loopback port and writes a 300000-byte file. It maps the
 * file's URL the way DMC.addMapBean does, then fetches it whole, from a Range start, and under
 * unmapped paths. stop shuts the server and clears the URL map, so no mapping leaks into the next
 * test.
 */
package com.torbedex.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.torbedex.rcplayer.AppHost;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.bean.FileBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's server on loopback: a mapped file whole and from a Range start, and an unknown path. */
@RunWith(RobolectricTestRunner.class)
public class FolderCommandHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private HttpServer server;
	private FileBean fb;
	private byte[] data = new byte[300000];

	@Before
	public void startServerAndMapFile() throws IOException {
		context = RuntimeEnvironment.getApplication();
		int port = AppHost.freePort();
		// The port is stored before the server is built and started, so it listens where the test
		// connects.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefServerPort", "" + port).commit();
		server = new HttpServer(context);
		server.startServer();

		// i*7 alone repeats every 256 bytes; adding i/251 breaks that. Bytes 0 and 256 give 0 and
		// 1793, which is byte 1, so an offset range cannot match by chance.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7 + i / 251);
		File file = tmp.newFile("my song.mp3");
		Files.write(file.toPath(), data);
		fb = new FileBean();
		fb.location = FileBean.LOCATION_LOCAL;
		fb.localPath = file.getPath();
		// as DMC.addMapBean does
		WebUtility.genUrl("127.0.0.1", fb);
		UrlMapBean umb = new UrlMapBean();
		umb.filePath = fb.localPath;
		umb.httpUrl = fb.url;
		umb.requestPath = fb.requestPath;
		UrlMappingUtil.addUrlMap(umb);
	}

	@After
	public void stop() {
		server.stopServer();
		UrlMappingUtil.clearMap();
	}

	private static HttpURLConnection get(String url, String range) throws IOException {
		// NO_PROXY keeps the loopback request from going through any system proxy.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
		if (range != null) c.setRequestProperty("Range", range);
		// Calling getResponseCode sends the request, so the caller gets a connection that has
		// already been answered.
		c.getResponseCode();
		return c;
	}

	private static byte[] body(HttpURLConnection c) throws IOException {
		// For 400 and above, getInputStream throws an IOException, so the body is read from the
		// error stream.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			// disconnect runs even when reading fails, freeing the connection.
			c.disconnect();
		}
	}

	@Test
	public void mappedFileIsServedWhole() throws IOException {
		HttpURLConnection c = get(fb.url, null);
		assertEquals(200, c.getResponseCode());
		assertArrayEquals(data, body(c));
	}

	@Test
	public void rangeRequestGetsPartialContentFromItsStart() throws IOException {
		// An open-ended range starting at 123456.
		HttpURLConnection c = get(fb.url, "bytes=123456-");
		assertEquals(206, c.getResponseCode());
		// The end is the last byte, 300000 - 1 = 299999, and the total is the full 300000.
		assertEquals("bytes 123456-299999/300000", c.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(data, 123456, data.length), body(c));
	}

	@Test
	public void unknownPathGetsNotFoundPage() throws IOException {
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		try (InputStream in = context.getResources().openRawResource(R.raw.notfound)) {
			for (int b; (b = in.read()) != -1;) page.write(b);
		}
		// a key that is not mapped, and a file right under /dir/ with no key
		for (String unknown : new String[] {"/dir/nokey/other.mp3", "/dir/other.mp3"}) {
			// Only the mapped request path is swapped, so host and port stay on the running
			// server.
			HttpURLConnection c = get(fb.url.replace(fb.requestPath, unknown), null);
			assertEquals(404, c.getResponseCode());
			assertArrayEquals(page.toByteArray(), body(c));
		}
	}
}
