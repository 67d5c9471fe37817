/*
 * Lists the three state classes the renderer's AVTransport machine can move between; it adds no
 * methods.
 */
package com.torbedex.rcplayer.dmr;

import org.teleal.cling.support.avtransport.impl.AVTransportStateMachine;
import org.teleal.common.statemachine.States;

@States({
    MediaRendererNoMediaPresent.class,
    MediaRendererStopped.class,
    MediaRendererPlaying.class
})
public interface MediaRendererStateMachine extends AVTransportStateMachine {
}
