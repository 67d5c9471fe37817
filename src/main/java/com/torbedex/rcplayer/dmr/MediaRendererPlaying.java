package com.torbedex.rcplayer.dmr;

import java.net.URI;

import org.teleal.cling.support.avtransport.impl.state.AbstractState;
import org.teleal.cling.support.avtransport.impl.state.Playing;

/**
 * MediaRenderer.rendererFileBean plays in the app's local player, opened the way a file from
 * another app is (FileBrowser.openPlayer, on the UI thread).
 */
public class MediaRendererPlaying extends Playing {

	@Override
	public void onEntry() {
		MediaRenderer.isPlaying = true;
		MediaRenderer.mRCPlayer.getFileBrowser().openPlayer(MediaRenderer.rendererFileBean);
	}

	/**
	 * A new URI stops the playing one; with "direct play" on, the new one plays in its place.
	 */
	@Override
	public Class<? extends AbstractState> setTransportURI(URI uri, String metaData) {
		Class<? extends AbstractState> next = MediaRendererStopped.afterURI(uri);
		if (next == MediaRendererPlaying.class)
			onEntry();
		return next;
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
