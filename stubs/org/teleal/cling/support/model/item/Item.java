// Stand-in for org.teleal.cling.support.model.item.Item (Cling 1.x): a media entry of a
// ContentDirectory listing.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class Item extends DIDLObject {
	public Item(String id, String title) {
		super(id, title);
	}
}
