// Stand-in for org.teleal.cling.model.meta.RemoteDevice (Cling 1.x): a device found on the network.
package org.teleal.cling.model.meta;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice extends Device {
	private final URI baseURI;

	/** baseURI: where the device serves its files (icons are relative to it); null if it serves none. */
	public RemoteDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, URI baseURI, Service... services) {
		super(identity, type, details, new Icon[0], services);
		this.baseURI = baseURI;
	}

	/** The URI resolved against the device's base URI; null if that gives no URL. */
	public URL normalizeURI(URI relativeOrAbsolute) {
		try {
			return (baseURI == null ? relativeOrAbsolute : baseURI.resolve(relativeOrAbsolute)).toURL();
		} catch (MalformedURLException | IllegalArgumentException e) {
			return null;
		}
	}
}
