// Stand-in for org.teleal.cling.model.types.DeviceType (Cling 1.x): "urn:<namespace>:device:<type>:<version>".
package org.teleal.cling.model.types;

public class DeviceType {
	private final String namespace, type;
	private final int version;

	public DeviceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	public String getDisplayString() {
		return type;
	}

	/** A device of this type answers a search for the other type: same name, same or later version. */
	public boolean implementsVersion(DeviceType searched) {
		return namespace.equals(searched.namespace) && type.equals(searched.type) && version >= searched.version;
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":device:" + type + ":" + version;
	}
}
