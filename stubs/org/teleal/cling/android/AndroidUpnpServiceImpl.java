// Stand-in for org.teleal.cling.android.AndroidUpnpServiceImpl (Cling 1.x): the Android service
// that runs the UPnP stack (registry and control point) in-process; bind to it for an
// AndroidUpnpService. Its network is the stand-in network (StandInNetwork), made when the service
// is created and shut down with it.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.standin.StandInNetwork;

public class AndroidUpnpServiceImpl extends Service {
	private AndroidUpnpServiceConfiguration configuration;
	private StandInNetwork network;
	private IBinder binder;

	private class UpnpBinder extends Binder implements AndroidUpnpService {
		private final Registry registry = new Registry(configuration.registryListenerExecutor);
		private final ControlPoint controlPoint = new ControlPoint(registry, configuration.actionExecutor, network);

		public Registry getRegistry() {
			return registry;
		}

		public ControlPoint getControlPoint() {
			return controlPoint;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		configuration = createConfiguration((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		network = new StandInNetwork();
		binder = new UpnpBinder();
	}

	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The stand-in network this stack sees: its media server and renderer. */
	public StandInNetwork getNetwork() {
		return network;
	}

	@Override
	public void onDestroy() {
		network.shutdown();
		configuration.shutdown();
		super.onDestroy();
	}
}
