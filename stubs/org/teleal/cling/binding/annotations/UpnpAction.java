// Stand-in for org.teleal.cling.binding.annotations.UpnpAction (Cling 1.x): marks a public method
// "void m(ActionInvocation) throws ActionException" as the UPnP action of that name with those
// input arguments; it reads the inputs and sets the outputs on the invocation.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UpnpAction {
	String name();

	String[] in() default {};
}
