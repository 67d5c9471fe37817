// Stand-in for org.teleal.cling.support.avtransport.impl.state.NoMediaPresent (Cling 1.x): no
// URI set yet; only SetAVTransportURI is offered.
package org.teleal.cling.support.avtransport.impl.state;

import java.net.URI;

public abstract class NoMediaPresent extends AbstractState {
	@Override
	public String getTransportState() {
		return "NO_MEDIA_PRESENT";
	}

	@Override
	public abstract Class<? extends AbstractState> setTransportURI(URI uri, String metaData);
}
