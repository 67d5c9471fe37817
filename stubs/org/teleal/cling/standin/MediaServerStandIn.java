// Stand-in for a UPnP media server on the network (a machine that can't be had here). Its
// ContentDirectory Browse lists a folder of this machine: object id "0" is the folder, other ids
// are paths relative to it; sub-folders are containers, audio/video/image files (by extension)
// are items whose resource is an http URL on 127.0.0.1, where this stand-in serves the folder's
// files. Items have the file name without extension as title (an MP3's ID3v1 title if it has
// one, and its artist and album as properties) and, for audio Java can read (e.g. WAV), the
// duration. Errors: 701 no such object, 710 not a container, 720 a flag other than
// BrowseDirectChildren.
// Settings (Java system properties, read when made):
//   upnp.server.dir   the folder it lists (default <java.io.tmpdir>/upnp-server, made if missing)
//   upnp.server.name  its friendly name (default "Stand-in Media Server")
package org.teleal.cling.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpService;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

@UpnpService(id = "ContentDirectory")
public class MediaServerStandIn implements HttpHandler {
	public final File root;
	private final HttpServer http;
	final RemoteDevice device;

	MediaServerStandIn() throws IOException {
		String dir = System.getProperty("upnp.server.dir");
		root = dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "upnp-server");
		if (dir == null)
			root.mkdirs();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this);
		http.start();
		String name = System.getProperty("upnp.server.name", "Stand-in Media Server");
		device = new RemoteDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("MediaServer " + name)),
				new UDADeviceType("MediaServer"),
				new DeviceDetails(name, new ManufacturerDetails("Stand-in", null),
						new ModelDetails("Folder Media Server", "Lists a folder of this machine", "1", null)),
				url(""), new Service(this));
	}

	/** The http URL of a path relative to the folder. */
	public URI url(String path) {
		try {
			return new URI("http", null, "127.0.0.1", http.getAddress().getPort(), "/" + path, null, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The file an object id or URL path names; null if that is outside the folder. */
	private File resolve(String id) {
		File f = "0".equals(id) ? root : new File(root, id);
		try {
			String base = root.getCanonicalPath(), path = f.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	@UpnpAction(name = "Browse", in = { "ObjectID", "BrowseFlag" })
	public void browse(ActionInvocation invocation) throws ActionException {
		String id = invocation.getInputString("ObjectID");
		if (!BrowseFlag.DIRECT_CHILDREN.toString().equals(invocation.getInputString("BrowseFlag")))
			throw new ActionException(720, "Cannot process the request: only BrowseDirectChildren");
		File dir = id == null ? null : resolve(id);
		if (dir == null || !dir.exists())
			throw new ActionException(701, "No such object: " + id);
		File[] files = dir.listFiles();
		if (files == null)
			throw new ActionException(710, "No such container: " + id);
		Arrays.sort(files);
		DIDLContent didl = new DIDLContent();
		for (File f : files) {
			if (f.isHidden())
				continue;
			String childId = ("0".equals(id) ? "" : id + "/") + f.getName();
			String mime = URLConnection.guessContentTypeFromName(f.getName());
			if (f.isDirectory())
				didl.getContainers().add(new Container(childId, f.getName()));
			else if (mime != null && mime.matches("(audio|video|image)/.*"))
				didl.getItems().add(item(childId, f, mime));
		}
		invocation.setOutput("Result", didl);
	}

	private Item item(String id, File f, String mime) {
		String[] tag = mime.equals("audio/mpeg") ? id3v1(f) : null;
		String title = tag != null && !tag[0].isEmpty() ? tag[0] : f.getName().substring(0, f.getName().lastIndexOf('.'));
		Item item = new Item(id, title);
		item.getResources().add(new Res(url(id).toASCIIString(), mime.startsWith("audio/") ? duration(f) : null));
		if (tag != null) {
			if (!tag[1].isEmpty())
				item.getProperties().add(new DIDLObject.Property<String>("artist", tag[1]));
			if (!tag[2].isEmpty())
				item.getProperties().add(new DIDLObject.Property<String>("album", tag[2]));
		}
		return item;
	}

	/** "H:MM:SS.FF" (FF = hundredths), null if Java can't read the audio format. */
	private static String duration(File f) {
		try {
			AudioFileFormat format = AudioSystem.getAudioFileFormat(f);
			float rate = format.getFormat().getFrameRate();
			if (format.getFrameLength() < 0 || rate <= 0)
				return null;
			long cs = Math.round(format.getFrameLength() * 100.0 / rate);
			return String.format("%d:%02d:%02d.%02d", cs / 360000, cs / 6000 % 60, cs / 100 % 60, cs % 100);
		} catch (Exception e) {
			return null;
		}
	}

	/** Title, artist, album of the ID3v1 tag (the last 128 bytes, starting "TAG"); null if none. */
	private static String[] id3v1(File f) {
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			byte[] tag = new byte[128];
			if (in.length() < 128)
				return null;
			in.seek(in.length() - 128);
			in.readFully(tag);
			if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G')
				return null;
			String[] fields = new String[3];
			for (int i = 0; i < 3; i++)
				fields[i] = new String(tag, 3 + 30 * i, 30, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
			return fields;
		} catch (IOException e) {
			return null;
		}
	}

	/** GET or HEAD of a file of the folder. */
	public void handle(HttpExchange exchange) throws IOException {
		File f = resolve(exchange.getRequestURI().getPath().substring(1));
		String method = exchange.getRequestMethod();
		if (f == null || !f.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else if (!method.equals("GET") && !method.equals("HEAD")) {
			exchange.sendResponseHeaders(405, -1);
		} else {
			String mime = URLConnection.guessContentTypeFromName(f.getName());
			exchange.getResponseHeaders().set("Content-Type", mime != null ? mime : "application/octet-stream");
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
			exchange.sendResponseHeaders(200, method.equals("HEAD") ? -1 : f.length());
			if (method.equals("GET")) {
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(f.toPath(), out);
				}
			}
		}
		exchange.close();
	}

	void stop() {
		http.stop(0);
	}
}
