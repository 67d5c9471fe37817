// Stand-in for org.teleal.cling.support.model.BrowseFlag (Cling 1.x): what a ContentDirectory
// Browse returns; DIRECT_CHILDREN = the children of a container.
package org.teleal.cling.support.model;

public enum BrowseFlag {
	DIRECT_CHILDREN("BrowseDirectChildren");

	private final String protocolString;

	BrowseFlag(String protocolString) {
		this.protocolString = protocolString;
	}

	@Override
	public String toString() {
		return protocolString;
	}
}
