package com.torbedex.rcplayer.dmr;

import java.net.URI;

import org.teleal.cling.support.avtransport.impl.state.AbstractState;
import org.teleal.cling.support.avtransport.impl.state.NoMediaPresent;

/**
 * The renderer's first state: no URI yet. A controller's URI fills MediaRenderer.rendererFileBean;
 * with "direct play" on, playing starts at once, otherwise it waits for Play.
 */
public class MediaRendererNoMediaPresent extends NoMediaPresent {

	@Override
	public Class<? extends AbstractState> setTransportURI(URI uri, String metaData) {
		MediaRenderer.setFileBean(uri);
		if (MediaRenderer.mRCPlayer.mUserPreference.isDmrDirectPlay())
			return MediaRendererPlaying.class;
		return MediaRendererStopped.class;
	}
}
