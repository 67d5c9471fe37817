// Stand-in for org.teleal.cling.android.AndroidUpnpServiceConfiguration (Cling 1.x): the settings
// of a UPnP stack on Android; here the threads it runs on. Action callbacks run on a pool of
// worker threads, registry listeners on one thread in order.
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AndroidUpnpServiceConfiguration {
	final WifiManager wifiManager;
	final ExecutorService actionExecutor = Executors.newCachedThreadPool(daemon("upnp-action"));
	final ExecutorService registryListenerExecutor = Executors.newSingleThreadExecutor(daemon("upnp-registry"));

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	void shutdown() {
		actionExecutor.shutdown();
		registryListenerExecutor.shutdown();
	}
}
