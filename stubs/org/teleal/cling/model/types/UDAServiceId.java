// Stand-in for org.teleal.cling.model.types.UDAServiceId (Cling 1.x): a service id of the UPnP
// forum's namespace, e.g. "AVTransport".
package org.teleal.cling.model.types;

public class UDAServiceId {
	private final String id;

	public UDAServiceId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDAServiceId && ((UDAServiceId) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "urn:upnp-org:serviceId:" + id;
	}
}
