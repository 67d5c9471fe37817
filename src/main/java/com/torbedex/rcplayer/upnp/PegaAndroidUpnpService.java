/*
 * Supplies the Cling Android UPnP service with a configuration built from the WiFi manager, using
 * an anonymous subclass that overrides nothing.
 */
package com.torbedex.rcplayer.upnp;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class PegaAndroidUpnpService extends AndroidUpnpServiceImpl {
	
	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {

		return new AndroidUpnpServiceConfiguration(wifiManager) {
		};
	}

}
