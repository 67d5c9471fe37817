// Stand-in for org.teleal.cling.model.ServiceManager (Cling 1.x): gives the object that runs a
// local service's actions.
package org.teleal.cling.model;

public interface ServiceManager<T> {
	T getImplementation();
}
