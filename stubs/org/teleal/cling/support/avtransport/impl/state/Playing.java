// Stand-in for org.teleal.cling.support.avtransport.impl.state.Playing (Cling 1.x): the set URI plays.
package org.teleal.cling.support.avtransport.impl.state;

import java.net.URI;

/**
 * Unlike Cling's Playing, this class is not generic over its transport.
 */
public abstract class Playing extends AbstractState {
	@Override
	public String getTransportState() {
		return "PLAYING";
	}

	@Override
	public abstract Class<? extends AbstractState> setTransportURI(URI uri, String metaData);

	@Override
	public abstract Class<? extends AbstractState> play(String speed);

	@Override
	public abstract Class<? extends AbstractState> stop();
}
