// Stand-in for org.teleal.cling.support.avtransport.impl.state.AbstractState (Cling 1.x): a state
// of a renderer's transport. Each action returns the class of the state to go to (its own class
// to stay). An action the state does not offer is UPnP error 701 (transition not available).
package org.teleal.cling.support.avtransport.impl.state;

import java.net.URI;

import org.teleal.cling.model.action.ActionException;

public abstract class AbstractState {
	/** The UPnP transport state, e.g. "STOPPED". */
	public abstract String getTransportState();

	/** Called when the transport enters this state. */
	public void onEntry() {
	}

	public Class<? extends AbstractState> setTransportURI(URI uri, String metaData) throws ActionException {
		throw notAvailable("SetAVTransportURI");
	}

	public Class<? extends AbstractState> play(String speed) throws ActionException {
		throw notAvailable("Play");
	}

	public Class<? extends AbstractState> stop() throws ActionException {
		throw notAvailable("Stop");
	}

	private ActionException notAvailable(String action) {
		return new ActionException(701, "Transition not available: " + action + " in " + getTransportState());
	}
}
