// Stand-in for org.teleal.cling.model.meta.ActionArgument (Cling 1.x): a named argument of an action.
package org.teleal.cling.model.meta;

public class ActionArgument {
	private final String name;

	public ActionArgument(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
