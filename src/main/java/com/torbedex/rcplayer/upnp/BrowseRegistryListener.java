/*
 * Keeps the app's lists of media servers and renderers in step with UPnP discovery events from the
 * registry. Discovery start and device add events both go through deviceAdded, while discovery
 * failure and device removal go through deviceRemoved. deviceAdded wraps a fully hydrated device
 * in a DeviceDisplay and places it in the source list for MediaServer types or the output list for
 * MediaRenderer types, replacing an equal entry where it stands; deviceRemoved drops the entry
 * whose UDN matches. Each list change is followed by a refreshList call on the view that owns that
 * list.
 */
package com.torbedex.rcplayer.upnp;

import com.torbedex.rcplayer.DeviceDisplay;
import com.torbedex.rcplayer.RCPlayer;

import java.util.ArrayList;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class BrowseRegistryListener extends DefaultRegistryListener {

    private RCPlayer mRCPlayer;

    public BrowseRegistryListener(RCPlayer rcp) {
    	this.mRCPlayer = rcp;
    }

    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        // An early notification; deviceAdded ignores it unless the device is already fully
        // hydrated, and remoteDeviceAdded later delivers the complete device.
        deviceAdded(device);
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device,final Exception ex) {
        deviceRemoved(device);
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        deviceAdded(device);
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        deviceRemoved(device);
    }

    public void deviceAdded(final Device device) {
        // Devices whose description is not yet fully hydrated are skipped entirely.
        if (device.isFullyHydrated()) {
        	DeviceDisplay dd = new DeviceDisplay(device,mRCPlayer);
        	DeviceType tyde = dd.getDevice().getType();
        	
			if (tyde.getDisplayString().equals("MediaServer")) {
				ArrayList<DeviceDisplay> souceList = mRCPlayer.getSourceDevice().getDmsDeviceList();
				// indexOf relies on DeviceDisplay's equals to find an earlier entry for the same
				// device.
				int pos = souceList.indexOf(dd);
				if (pos >= 0) {
					// Device is already in the list, refresh
					souceList.remove(pos);
					// Replacing at the same index keeps the order of the displayed list.
					souceList.add(pos, dd);
				} else {
					souceList.add(dd);
				}

				mRCPlayer.getSourceDevice().refreshList();
			}

			if (tyde.getDisplayString().equals("MediaRenderer")) {
				ArrayList<DeviceDisplay> outputList = mRCPlayer.getOutputDevice().getRendererDeviceList();
				int pos = outputList.indexOf(dd);
				if (pos >= 0) {
					// Device is already in the list, refresh
					outputList.remove(pos);
					outputList.add(pos, dd);
				} else {
					outputList.add(dd);
				}

				mRCPlayer.getOutputDevice().refreshList();
			}
        }
    }

    public void deviceRemoved(final Device device) {
    	// Entries are matched by UDN text, so a different Device object for the same device still
    	// matches.
    	String id1 = device.getIdentity().getUdn().getIdentifierString();
        if(device.getType().getDisplayString().equals("MediaServer")){
        	 ArrayList<DeviceDisplay> souceList = mRCPlayer.getSourceDevice().getDmsDeviceList();
        	 for (int i = 0; i < souceList.size(); i++) {
        		 DeviceDisplay displayDevice = souceList.get(i);
        		 String id2 = displayDevice.getDevice().getIdentity().getUdn().getIdentifierString();
        		 if(id2.equals(id1)){
        			 souceList.remove(i);
        			 // Only the first matching entry is removed.
        			 break;
        		 }
			}
				 
        	 mRCPlayer.getSourceDevice().refreshList();
        }

        if(device.getType().getDisplayString().equals("MediaRenderer")){
	       	 ArrayList<DeviceDisplay> outputList = mRCPlayer.getOutputDevice().getRendererDeviceList();
	       	 for (int i = 0; i < outputList.size(); i++) {
	       		 DeviceDisplay displayDevice = outputList.get(i);
	       		 String id2 = displayDevice.getDevice().getIdentity().getUdn().getIdentifierString();
	       		 if(id2.equals(id1)){
	       			 outputList.remove(i);
	       			 break;
	       		 }
			}
	           
	       	 mRCPlayer.getOutputDevice().refreshList();
		}
    }
}
