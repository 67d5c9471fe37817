// Stand-in for org.teleal.cling.binding.annotations.UpnpService (Cling 1.x): marks a class that
// implements a UPnP service and gives the service id; its actions are its @UpnpAction methods.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UpnpService {
	String id();
}
