// Stand-in for org.teleal.cling.model.meta.Service (Cling 1.x): a UPnP service of a device. Its id
// and actions are read from the implementing class: @UpnpService gives the id, each @UpnpAction
// method (taking the ActionInvocation) one action. This constructor makes the service of a device
// on the (stand-in) network, run by the given object; LocalService is the app's own kind.
package org.teleal.cling.model.meta;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpService;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.types.UDAServiceId;

public class Service {
	final UDAServiceId serviceId;
	private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
	private final Object implementation;

	public Service(Object implementation) {
		this(implementation.getClass(), implementation);
	}

	Service(Class<?> implementationClass, Object implementation) {
		UpnpService upnpService = implementationClass.getAnnotation(UpnpService.class);
		if (upnpService == null)
			throw new IllegalArgumentException(implementationClass + " has no @UpnpService");
		serviceId = new UDAServiceId(upnpService.id());
		for (Method m : implementationClass.getMethods()) {
			UpnpAction a = m.getAnnotation(UpnpAction.class);
			if (a != null)
				actions.put(a.name(), new Action(a.name(), a.in(), m, this));
		}
		this.implementation = implementation;
	}

	/** Null when the service has no action of that name. */
	public Action getAction(String name) {
		return actions.get(name);
	}

	protected Object getImplementation() {
		return implementation;
	}

	/**
	 * Runs the invocation's action on the implementation, which reads the inputs and sets the
	 * outputs. Anything it throws other than an ActionException becomes error 501 (action failed).
	 */
	public void execute(ActionInvocation invocation) throws ActionException {
		try {
			invocation.getAction().method.invoke(getImplementation(), invocation);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof ActionException)
				throw (ActionException) e.getCause();
			throw new ActionException(501, "Action Failed: " + e.getCause());
		} catch (RuntimeException | IllegalAccessException e) {
			throw new ActionException(501, "Action Failed: " + e);
		}
	}
}
