// Stand-in for the local network a UPnP stack searches (no packets are sent): one media server
// and one media renderer (MediaServerStandIn, MediaRendererStandIn), made with the settings as
// they are when the network is made (when the UPnP service is created).
package org.teleal.cling.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

import org.teleal.cling.model.meta.RemoteDevice;

public class StandInNetwork {
	public final MediaServerStandIn server;
	public final MediaRendererStandIn renderer;

	public StandInNetwork() {
		try {
			server = new MediaServerStandIn();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		renderer = new MediaRendererStandIn();
	}

	public List<RemoteDevice> getDevices() {
		return Arrays.asList(server.device, renderer.device);
	}

	public void shutdown() {
		server.stop();
	}
}
