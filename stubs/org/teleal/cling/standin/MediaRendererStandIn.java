// Stand-in for a UPnP media renderer on the network (a TV or speaker that can't be had here). It
// keeps a renderer's state: its AVTransport the URI, the transport state (NO_MEDIA_PRESENT,
// STOPPED, PLAYING) and the play position, which advances with the time spent playing (on
// android.os.SystemClock, so with a test's clock); its RenderingControl the Master volume
// (0..100, starts at 50). On Play it loads the URI as a renderer would (a file: URL, or an http
// URL on this machine; nothing else is fetched) and keeps the number of bytes it got. It logs each
// action it gets with its inputs, e.g. "Play(InstanceID=0, Speed=1)": getLog(), and
// android.util.Log with tag "MediaRendererStandIn".
// Actions: SetAVTransportURI, Play, Stop, Seek (REL_TIME/ABS_TIME "H:MM:SS"), GetPositionInfo
// (RelTime, TrackURI), GetTransportInfo, GetVolume, SetVolume. Errors: 402 invalid args,
// 701 transition not available, 710 seek mode, 711 seek target, 717 play speed, 718 InstanceID.
// Setting (Java system property, read when made):
//   upnp.renderer.name  its friendly name (default "Stand-in Media Renderer")
package org.teleal.cling.standin;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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

@UpnpService(id = "AVTransport")
public class MediaRendererStandIn {
	private static final String TAG = "MediaRendererStandIn";
	private final List<String> log = new ArrayList<String>();
	private String uri;
	private String state = "NO_MEDIA_PRESENT";
	private long positionMs, playingSince;
	private long loadedBytes = -1;
	private volatile int volume = 50;
	final RemoteDevice device;

	MediaRendererStandIn() {
		String name = System.getProperty("upnp.renderer.name", "Stand-in Media Renderer");
		device = new RemoteDevice(new DeviceIdentity(UDN.uniqueSystemIdentifier("MediaRenderer " + name)),
				new UDADeviceType("MediaRenderer"),
				new DeviceDetails(name, new ManufacturerDetails("Stand-in", null),
						new ModelDetails("Media Renderer", "Plays what it is sent", "1", null)),
				null, new Service(this), new Service(new RenderingControl()));
	}

	public synchronized List<String> getLog() {
		return new ArrayList<String>(log);
	}

	/** Null before the first SetAVTransportURI. */
	public synchronized String getTransportURI() {
		return uri;
	}

	public synchronized String getTransportState() {
		return state;
	}

	public synchronized long getPositionMillis() {
		return positionMs + (state.equals("PLAYING") ? SystemClock.uptimeMillis() - playingSince : 0);
	}

	public int getVolume() {
		return volume;
	}

	/** Bytes got when the current URI was loaded on Play; -1 before that or if it could not be loaded. */
	public synchronized long getLoadedBytes() {
		return loadedBytes;
	}

	/** Logs the action and checks its InstanceID. */
	private synchronized void received(ActionInvocation invocation) throws ActionException {
		log.add(invocation.toString());
		Log.i(TAG, invocation.toString());
		if (!"0".equals(invocation.getInputString("InstanceID")))
			throw new ActionException(718, "Invalid InstanceID");
	}

	private void needMedia() throws ActionException {
		if (uri == null)
			throw new ActionException(701, "Transition not available: no media present");
	}

	@UpnpAction(name = "SetAVTransportURI", in = { "InstanceID", "CurrentURI", "CurrentURIMetaData" })
	public synchronized void setAVTransportURI(ActionInvocation invocation) throws ActionException {
		received(invocation);
		String u = invocation.getInputString("CurrentURI");
		if (u == null || u.isEmpty())
			throw new ActionException(402, "Invalid Args: CurrentURI");
		uri = u;
		state = "STOPPED";
		positionMs = 0;
		loadedBytes = -1;
	}

	@UpnpAction(name = "Play", in = { "InstanceID", "Speed" })
	public synchronized void play(ActionInvocation invocation) throws ActionException {
		received(invocation);
		needMedia();
		if (!"1".equals(invocation.getInputString("Speed")))
			throw new ActionException(717, "Play speed not supported");
		if (!state.equals("PLAYING")) {
			state = "PLAYING";
			playingSince = SystemClock.uptimeMillis();
			load(uri);
		}
	}

	@UpnpAction(name = "Stop", in = { "InstanceID" })
	public synchronized void stop(ActionInvocation invocation) throws ActionException {
		received(invocation);
		needMedia();
		state = "STOPPED";
		positionMs = 0;
	}

	@UpnpAction(name = "Seek", in = { "InstanceID", "Unit", "Target" })
	public synchronized void seek(ActionInvocation invocation) throws ActionException {
		received(invocation);
		needMedia();
		String unit = invocation.getInputString("Unit"), target = invocation.getInputString("Target");
		if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit))
			throw new ActionException(710, "Seek mode not supported: " + unit);
		if (target == null || !target.matches("\\d+:\\d\\d:\\d\\d"))
			throw new ActionException(711, "Illegal seek target: " + target);
		String[] t = target.split(":");
		positionMs = (Long.parseLong(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2])) * 1000;
		playingSince = SystemClock.uptimeMillis();
	}

	@UpnpAction(name = "GetPositionInfo", in = { "InstanceID" })
	public synchronized void getPositionInfo(ActionInvocation invocation) throws ActionException {
		received(invocation);
		long s = getPositionMillis() / 1000;
		invocation.setOutput("RelTime", String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
		invocation.setOutput("TrackURI", uri == null ? "" : uri);
	}

	@UpnpAction(name = "GetTransportInfo", in = { "InstanceID" })
	public synchronized void getTransportInfo(ActionInvocation invocation) throws ActionException {
		received(invocation);
		invocation.setOutput("CurrentTransportState", state);
		invocation.setOutput("CurrentTransportStatus", "OK");
		invocation.setOutput("CurrentSpeed", "1");
	}

	@UpnpService(id = "RenderingControl")
	public class RenderingControl {
		private void checkChannel(ActionInvocation invocation) throws ActionException {
			received(invocation);
			if (!"Master".equals(invocation.getInputString("Channel")))
				throw new ActionException(402, "Invalid Args: Channel");
		}

		@UpnpAction(name = "GetVolume", in = { "InstanceID", "Channel" })
		public void getVolume(ActionInvocation invocation) throws ActionException {
			checkChannel(invocation);
			invocation.setOutput("CurrentVolume", volume);
		}

		@UpnpAction(name = "SetVolume", in = { "InstanceID", "Channel", "DesiredVolume" })
		public void setVolume(ActionInvocation invocation) throws ActionException {
			checkChannel(invocation);
			int v;
			try {
				v = Integer.parseInt(invocation.getInputString("DesiredVolume"));
			} catch (NumberFormatException e) {
				v = -1;
			}
			if (v < 0 || v > 100)
				throw new ActionException(402, "Invalid Args: DesiredVolume");
			volume = v;
		}
	}

	/** Loads the URI on another thread, as a renderer fetches what it plays. */
	private void load(final String u) {
		new Thread(new Runnable() {
			public void run() {
				long n = 0;
				try {
					URL url = new URL(u);
					if (!url.getProtocol().equals("file") && !onThisMachine(url.getHost()))
						throw new IOException("not an address of this machine: " + url.getHost());
					try (InputStream in = url.openStream()) {
						byte[] buffer = new byte[8192];
						for (int r; (r = in.read(buffer)) != -1;)
							n += r;
					}
					Log.i(TAG, "loaded " + n + " bytes of " + u);
				} catch (IOException e) {
					n = -1;
					Log.w(TAG, "could not load " + u + ": " + e);
				}
				synchronized (MediaRendererStandIn.this) {
					if (u.equals(uri))
						loadedBytes = n;
				}
			}
		}, TAG).start();
	}

	/** Only "localhost" and literal addresses are checked, so no name is looked up. */
	private static boolean onThisMachine(String host) throws IOException {
		if (host.equalsIgnoreCase("localhost"))
			return true;
		if (!host.matches("[0-9.]+|\\[[0-9a-fA-F:.]+\\]"))
			return false;
		InetAddress a = InetAddress.getByName(host);
		return a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
	}
}
