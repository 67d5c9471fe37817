// Stand-in for org.teleal.cling.support.model.container.Container (Cling 1.x): a folder of a
// ContentDirectory listing.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class Container extends DIDLObject {
	public Container(String id, String title) {
		super(id, title);
	}
}
