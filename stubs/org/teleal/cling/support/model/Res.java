// Stand-in for org.teleal.cling.support.model.Res (Cling 1.x): a resource of a DIDL item, its URL
// (the value) and duration ("H:MM:SS.FF", null if not known).
package org.teleal.cling.support.model;

public class Res {
	private final String value, duration;

	public Res(String value, String duration) {
		this.value = value;
		this.duration = duration;
	}

	public String getValue() {
		return value;
	}

	public String getDuration() {
		return duration;
	}
}
