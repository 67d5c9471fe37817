// Stand-in for org.teleal.cling.model.meta.DeviceDetails (Cling 1.x).
package org.teleal.cling.model.meta;

public class DeviceDetails {
	private final String friendlyName;
	/**
	 * Unlike Cling, this stub has no getManufacturerDetails() getter.
	 */
	final ManufacturerDetails manufacturerDetails;
	private final ModelDetails modelDetails;

	public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails) {
		this.friendlyName = friendlyName;
		this.manufacturerDetails = manufacturerDetails;
		this.modelDetails = modelDetails;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public ModelDetails getModelDetails() {
		return modelDetails;
	}
}
