// Stand-in for org.teleal.cling.model.meta.LocalDevice (Cling 1.x): a device this app publishes.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {
	/** Throws ValidationException when the device has no UDN or no friendly name. */
	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon icon, LocalService service)
			throws ValidationException {
		super(identity, type, details, new Icon[] { icon }, new Service[] { service });
		if (identity.getUdn() == null || details.getFriendlyName() == null || details.getFriendlyName().isEmpty())
			throw new ValidationException("A device needs a UDN and a friendly name");
	}
}
