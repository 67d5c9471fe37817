// Stand-in for org.teleal.cling.model.message.header.UDADeviceTypeHeader (Cling 1.x): the search
// target "urn:schemas-upnp-org:device:<type>:<version>" of a search.
package org.teleal.cling.model.message.header;

import org.teleal.cling.model.types.DeviceType;

public class UDADeviceTypeHeader {
	private final DeviceType value;

	public UDADeviceTypeHeader(DeviceType value) {
		this.value = value;
	}

	public DeviceType getValue() {
		return value;
	}
}
