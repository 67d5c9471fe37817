// Stand-in for org.teleal.cling.model.meta.LocalService (Cling 1.x): a service of this app's own
// device; its manager gives the object that runs the actions.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ServiceManager;

public class LocalService<T> extends Service {
	private ServiceManager<T> manager;

	public LocalService(Class<T> implementationClass) {
		super(implementationClass, null);
	}

	public ServiceManager<T> getManager() {
		return manager;
	}

	public void setManager(ServiceManager<T> manager) {
		this.manager = manager;
	}

	@Override
	protected Object getImplementation() {
		return manager.getImplementation();
	}
}
