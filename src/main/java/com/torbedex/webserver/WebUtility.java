package com.torbedex.webserver;

import com.torbedex.rcplayer.bean.FileBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.UUID;

import org.apache.http.Header;

public class WebUtility {

	/**
	 * The port the server's FolderCommandHandler was given, used in the URLs genUrl makes.
	 */
	static int serverPort;

	/**
	 * The first non-loopback IPv4 address of this device, or null when there is none.
	 */
	public static String getIPAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sets fb.requestPath to "/dir/<key>/<file name>" and fb.url to the server's URL of it. The key
	 * is made from the local path, so each file has its own and keeps it.
	 */
	public static void genUrl(String ip, FileBean fb) {
		String name = new File(fb.localPath).getName();
		try {
			name = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		fb.requestPath = "/dir/" + UUID.nameUUIDFromBytes(fb.localPath.getBytes()) + "/" + name;
		fb.url = "http://" + ip + ":" + serverPort + fb.requestPath;
	}

	/**
	 * The N of "Range: bytes=N-", or -1 when there is no such header.
	 */
	public static long getRangeBegin(Header[] headers) {
		for (Header header : headers) {
			String value = header.getValue().trim();
			if (header.getName().equalsIgnoreCase("Range") && value.startsWith("bytes=")) {
				try {
					return Long.parseLong(value.substring(6, value.indexOf('-')).trim());
				} catch (RuntimeException e) {
					return -1;
				}
			}
		}
		return -1;
	}
}
