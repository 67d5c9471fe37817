// Stand-in for org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder (Cling 1.x):
// builds a local service's description from its class's @UpnpService / @UpnpAction annotations.
package org.teleal.cling.binding.annotations;

import org.teleal.cling.model.meta.LocalService;

public class AnnotationLocalServiceBinder {
	public <T> LocalService<T> read(Class<T> serviceClass) {
		return new LocalService<T>(serviceClass);
	}
}
