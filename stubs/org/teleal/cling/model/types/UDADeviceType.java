// Stand-in for org.teleal.cling.model.types.UDADeviceType (Cling 1.x): a device type of the
// UPnP forum's namespace.
package org.teleal.cling.model.types;

public class UDADeviceType extends DeviceType {
	public UDADeviceType(String type) {
		this(type, 1);
	}

	public UDADeviceType(String type, int version) {
		super("schemas-upnp-org", type, version);
	}
}
