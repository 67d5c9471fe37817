// Stand-in for org.teleal.cling.model.types.UDN (Cling 1.x): a device's unique name, "uuid:<id>".
package org.teleal.cling.model.types;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UDN {
	private final String identifier;

	public UDN(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * The same salt gives the same UDN on the same system (user and OS), so a device keeps its
	 * name across runs.
	 */
	public static UDN uniqueSystemIdentifier(String salt) {
		String system = System.getProperty("user.name") + "/" + System.getProperty("os.name") + "/" + salt;
		return new UDN(UUID.nameUUIDFromBytes(system.getBytes(StandardCharsets.UTF_8)).toString());
	}

	public String getIdentifierString() {
		return identifier;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDN && ((UDN) o).identifier.equals(identifier);
	}

	@Override
	public int hashCode() {
		return identifier.hashCode();
	}

	@Override
	public String toString() {
		return "uuid:" + identifier;
	}
}
