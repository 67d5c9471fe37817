// Stand-in for org.teleal.cling.model.meta.Device (Cling 1.x): a UPnP device and its services.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDAServiceId;

public abstract class Device {
	private final DeviceIdentity identity;
	private final DeviceType type;
	private final DeviceDetails details;
	private final Icon[] icons;
	private final Service[] services;

	Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon[] icons, Service[] services) {
		this.identity = identity;
		this.type = type;
		this.details = details;
		this.icons = icons;
		this.services = services;
	}

	public DeviceIdentity getIdentity() {
		return identity;
	}

	public DeviceType getType() {
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public Icon[] getIcons() {
		return icons;
	}

	/** Devices here are known in full as soon as they are announced. */
	public boolean isFullyHydrated() {
		return true;
	}

	/** Manufacturer and model name, e.g. "Sample Devices Corp. RC Player". */
	public String getDisplayString() {
		return details.manufacturerDetails.manufacturer + " " + details.getModelDetails().modelName;
	}

	/** Null when the device has no service of that id. */
	public Service findService(UDAServiceId serviceId) {
		for (Service s : services)
			if (s.serviceId.equals(serviceId))
				return s;
		return null;
	}
}
