// Stand-in for org.teleal.cling.support.avtransport.impl.state.Stopped (Cling 1.x): a URI is set,
// nothing plays.
package org.teleal.cling.support.avtransport.impl.state;

import java.net.URI;

public abstract class Stopped extends AbstractState {
	@Override
	public String getTransportState() {
		return "STOPPED";
	}

	@Override
	public abstract Class<? extends AbstractState> setTransportURI(URI uri, String metaData);

	@Override
	public abstract Class<? extends AbstractState> play(String speed);

	@Override
	public abstract Class<? extends AbstractState> stop();
}
