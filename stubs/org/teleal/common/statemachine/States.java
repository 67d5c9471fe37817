// Stand-in for org.teleal.common.statemachine.States (teleal common, used with Cling 1.x):
// lists the state classes a state machine interface may enter.
package org.teleal.common.statemachine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface States {
	Class<?>[] value();
}
