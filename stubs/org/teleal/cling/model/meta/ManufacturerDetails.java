// Stand-in for org.teleal.cling.model.meta.ManufacturerDetails (Cling 1.x).
package org.teleal.cling.model.meta;

public class ManufacturerDetails {
	final String manufacturer;

	/**
	 * Unlike Cling, which keeps manufacturerURI, this stub drops it.
	 */
	public ManufacturerDetails(String manufacturer, String manufacturerURI) {
		this.manufacturer = manufacturer;
	}
}
