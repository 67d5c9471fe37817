/*
 * Passes the first URI a controller sets to MediaRendererStopped.afterURI, which stores it and
 * picks Stopped or, with direct play on, Playing.
 */
package com.torbedex.rcplayer.dmr;

import java.net.URI;

import org.teleal.cling.support.avtransport.impl.state.AbstractState;
import org.teleal.cling.support.avtransport.impl.state.NoMediaPresent;

/**
 * The renderer's first state: no URI yet.
 */
public class MediaRendererNoMediaPresent extends NoMediaPresent {

	@Override
	public Class<? extends AbstractState> setTransportURI(URI uri, String metaData) {
		return MediaRendererStopped.afterURI(uri);
	}
}
