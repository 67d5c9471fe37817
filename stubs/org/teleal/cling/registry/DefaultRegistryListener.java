// Stand-in for org.teleal.cling.registry.DefaultRegistryListener (Cling 1.x): told of network
// devices coming and going; override what you need.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener {
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
	}

	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
	}
}
