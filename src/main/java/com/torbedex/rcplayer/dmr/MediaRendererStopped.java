package com.torbedex.rcplayer.dmr;

import java.net.URI;

import org.teleal.cling.support.avtransport.impl.state.AbstractState;
import org.teleal.cling.support.avtransport.impl.state.Stopped;

/**
 * A URI is set and nothing plays. Entering this state stops what the renderer was playing in the
 * local player.
 */
public class MediaRendererStopped extends Stopped {

	@Override
	public void onEntry() {
		if (MediaRenderer.isPlaying) {
			MediaRenderer.isPlaying = false;
			MediaRenderer.mRCPlayer.getPlayerInterface().stopRendererPlay();
		}
	}

	@Override
	public Class<? extends AbstractState> setTransportURI(URI uri, String metaData) {
		return afterURI(uri);
	}

	/**
	 * A controller's URI fills MediaRenderer.rendererFileBean; with "direct play" on, it plays at
	 * once, otherwise it waits for Play.
	 */
	static Class<? extends AbstractState> afterURI(URI uri) {
		MediaRenderer.setFileBean(uri);
		if (MediaRenderer.mRCPlayer.mUserPreference.isDmrDirectPlay())
			return MediaRendererPlaying.class;
		return MediaRendererStopped.class;
	}

	@Override
	public Class<? extends AbstractState> play(String speed) {
		return MediaRendererPlaying.class;
	}

	@Override
	public Class<? extends AbstractState> stop() {
		return MediaRendererStopped.class;
	}
}
