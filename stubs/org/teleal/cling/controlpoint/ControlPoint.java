// Stand-in for org.teleal.cling.controlpoint.ControlPoint (Cling 1.x), in-process: search asks
// the stand-in network (no packets are sent) and puts the devices of the searched type into the
// registry; execute runs an action callback on a worker thread.
package org.teleal.cling.controlpoint;

import java.util.concurrent.Executor;

import org.teleal.cling.model.message.header.UDADeviceTypeHeader;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.standin.StandInNetwork;

public class ControlPoint {
	private final Registry registry;
	private final Executor executor;
	private final StandInNetwork network;

	public ControlPoint(Registry registry, Executor executor, StandInNetwork network) {
		this.registry = registry;
		this.executor = executor;
		this.network = network;
	}

	public void search(UDADeviceTypeHeader searchType) {
		for (RemoteDevice device : network.getDevices())
			if (device.getType().implementsVersion(searchType.getValue()))
				registry.addDevice(device);
	}

	public void execute(ActionCallback callback) {
		executor.execute(callback);
	}
}
