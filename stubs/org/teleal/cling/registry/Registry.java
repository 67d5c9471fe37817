// Stand-in for org.teleal.cling.registry.Registry (Cling 1.x): the devices known to this UPnP
// stack, the app's own (local) and those found on the network (remote). Listeners hear of remote
// devices added and removed, in order, on the listener executor (not on the caller's thread).
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

public class Registry {
	private final Map<UDN, Device> devices = new LinkedHashMap<UDN, Device>();
	private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<DefaultRegistryListener>();
	private final Executor listenerExecutor;

	public Registry(Executor listenerExecutor) {
		this.listenerExecutor = listenerExecutor;
	}

	public void addListener(DefaultRegistryListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DefaultRegistryListener listener) {
		listeners.remove(listener);
	}

	public synchronized Collection<Device> getDevices() {
		return new ArrayList<Device>(devices.values());
	}

	public synchronized void addDevice(LocalDevice device) {
		devices.put(device.getIdentity().getUdn(), device);
	}

	/** A device already known is not announced again. */
	public synchronized void addDevice(final RemoteDevice device) {
		if (devices.containsKey(device.getIdentity().getUdn()))
			return;
		devices.put(device.getIdentity().getUdn(), device);
		for (final DefaultRegistryListener l : listeners)
			listenerExecutor.execute(new Runnable() {
				public void run() {
					l.remoteDeviceAdded(Registry.this, device);
				}
			});
	}

	/** False when the device was not in the registry. */
	public synchronized boolean removeDevice(LocalDevice device) {
		return devices.remove(device.getIdentity().getUdn()) != null;
	}

	/** False when the device was not in the registry. */
	public synchronized boolean removeDevice(final RemoteDevice device) {
		if (devices.remove(device.getIdentity().getUdn()) == null)
			return false;
		for (final DefaultRegistryListener l : listeners)
			listenerExecutor.execute(new Runnable() {
				public void run() {
					l.remoteDeviceRemoved(Registry.this, device);
				}
			});
		return true;
	}
}
