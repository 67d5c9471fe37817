// Stand-in for org.teleal.cling.support.model.DIDLObject (Cling 1.x): an entry of a
// ContentDirectory listing: id, title, properties (e.g. "artist", "album"), resources.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {
	public static class Property<V> {
		private final String descriptorName;
		private final V value;

		public Property(String descriptorName, V value) {
			this.descriptorName = descriptorName;
			this.value = value;
		}

		public String getDescriptorName() {
			return descriptorName;
		}

		public V getValue() {
			return value;
		}
	}

	private final String id, title;
	private final List<Property> properties = new ArrayList<Property>();
	private final List<Res> resources = new ArrayList<Res>();

	protected DIDLObject(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public List<Res> getResources() {
		return resources;
	}

	/** Null when the object has no resource. */
	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}
}
