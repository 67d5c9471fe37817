// Stand-in for org.teleal.cling.support.avtransport.impl.AVTransportStateMachine (Cling 1.x): the
// interface a renderer's state machine extends; its @States lists the states it may enter.
package org.teleal.cling.support.avtransport.impl;

public interface AVTransportStateMachine {
}
