// Stand-in for org.teleal.cling.model.meta.Action (Cling 1.x): an action a service offers, with
// its input arguments; the service runs it with the method that implements it.
package org.teleal.cling.model.meta;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class Action {
	private final String name;
	private final Map<String, ActionArgument> inputs = new LinkedHashMap<String, ActionArgument>();
	final Method method;
	private final Service service;

	Action(String name, String[] inputNames, Method method, Service service) {
		this.name = name;
		for (String in : inputNames)
			inputs.put(in, new ActionArgument(in));
		this.method = method;
		this.service = service;
	}

	public String getName() {
		return name;
	}

	/** Null when the action has no input of that name. */
	public ActionArgument getInputArgument(String name) {
		return inputs.get(name);
	}

	public Service getService() {
		return service;
	}
}
