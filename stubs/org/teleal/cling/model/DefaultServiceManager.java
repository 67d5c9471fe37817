// Stand-in for org.teleal.cling.model.DefaultServiceManager (Cling 1.x): creates the service's
// implementation on first use and keeps it.
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

public class DefaultServiceManager<T> implements ServiceManager<T> {
	private final Class<T> serviceClass;
	private T implementation;

	/**
	 * Ignores the service argument, unlike Cling, which keeps it and returns it from getService().
	 */
	public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
		this.serviceClass = serviceClass;
	}

	public synchronized T getImplementation() {
		if (implementation == null) {
			try {
				implementation = createServiceInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Could not create the service instance", e);
			}
		}
		return implementation;
	}

	protected T createServiceInstance() throws Exception {
		return serviceClass.getDeclaredConstructor().newInstance();
	}
}
