/*
 * Represents one row of a device list: a category header, an SD card or favorites folder, or a
 * UPnP media server or renderer discovered through Cling. The Device constructor chooses a display
 * name and classifies the device as server or renderer. For renderers it also sets isOpened when
 * the player utilities already know the UDN. It then loads an icon from a cached PNG in the device
 * icon folder. If no cached file is found, it downloads the widest PNG icon on a background thread
 * and caches it, so icon can change after construction.
 */
package com.torbedex.rcplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedex.smb.SambaHost;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Contient la description d'un device.
 */
public class DeviceDisplay {
	/**
	 * Type of device:
	 * 0: Category - this is not a device
	 * 1: SdCard
	 * 2: Media Server
	 * 3: Local Player
	 * 4: Media Renderer
	 * 5: MyFavorite
	 * 6: Samba
	 * 7: Facebook
	 * 8: Dropbox
	 */
	public static final int CATEGORY = 0;
	public static final int SD_CARD = 1;
	public static final int MEDIA_SERVER = 2;
	public static final int LOCAL_PLAYER = 3;
	public static final int MEDIA_RENDERER = 4;
	public static final int FAVORITE = 5;
	public static final int SAMBA = 6;
	public static final int FACEBOOK = 7;
	public static final int DROPBOX = 8;
	
    public String name;
    public String localPath;
    public int type;
    private Device device;
    public Bitmap icon;
    public Bitmap functionButton;
    /**
     * Set at construction only for renderers whose UDN mPlayerUtils already knows.
     */
    public boolean isOpened = false;
    public boolean isLogon = false;
    public SambaHost sambaHost;

    public DeviceDisplay(String name, int type, Bitmap icon) {
        this.name = name;
        this.type = type;
        this.icon = icon;
    }

    /**
     * Category header: there is no device behind this entry.
     */
    public DeviceDisplay(String name, Bitmap icon) {
        this.name = name;
        this.type = CATEGORY;
        this.icon = icon;
    }

    /**
     * The literal path "MyFavorite" marks the favorites entry and any other path is an SD card
     * folder; path must be non-null or equals throws.
     */
    public DeviceDisplay(String name, String path, Bitmap icon) {
        this.name = name;
        this.type = (path.equals("MyFavorite"))? FAVORITE:SD_CARD;
        this.localPath = path;
        this.icon = icon;
    }

    public DeviceDisplay(Device device, RCPlayer rcp) {
        this.device = device;

        // Falls back to the device's display string when details or the friendly name are missing.
        this.name = (device.getDetails() != null && device.getDetails().getFriendlyName() != null)
                ? device.getDetails().getFriendlyName() : device.getDisplayString();
                
        // Only a type display string of exactly "MediaServer" counts as a server; every other
        // device type is classed as a renderer.
        if (device.getType().getDisplayString().equals("MediaServer")) this.type = MEDIA_SERVER;
        else {
        	this.type = MEDIA_RENDERER;
        	String ID = device.getIdentity().getUdn().getIdentifierString();
        	if (rcp.mPlayerUtils.isExist(ID)) isOpened = true;
        }
        getDeviceIcon(rcp);
    }

    public Device getDevice() {
        return device;
    }

    private void getDeviceIcon(RCPlayer rcp) {
    	String deviceID = device.getIdentity().getUdn().getIdentifierString();
    	
    	createIconFolder();
    	// A null file means the ID would resolve outside the icon folder, so the device falls
    	// through to a download whose result saveIcon then declines to write.
    	File iconFile = iconFileFor(deviceID);
    	
    	if (iconFile != null && iconFile.exists()){
    		// get icon from file
    		icon = BitmapFactory.decodeFile(iconFile.getPath());
    	} 
    	else {
            //Asynch task loading device icon
    		getIconFromDevice(rcp);
    	}
    };
    
    private void createIconFolder(){
    	File f = new File(AppConfig.DeviceIconPath);
    	if (!f.exists()) f.mkdirs();
    }
    
    /**
     * Builds <DeviceIconPath>/<deviceID>.png and returns it only if its canonical path stays
     * inside that folder. For example, an ID containing "../x" resolves outside and yields null.
     * An IOException while resolving also yields null.
     */
    private File iconFileFor(String deviceID) {
    	File base = new File(AppConfig.DeviceIconPath);
    	File file = new File(base, deviceID + ".png");
    	try {
    		// The trailing separator stops a sibling folder such as DeviceIconX from passing the
    		// prefix test.
    		String basePath = base.getCanonicalPath() + File.separator;
    		if (file.getCanonicalPath().startsWith(basePath)) return file;
    	} catch (IOException e) {
    	}
    	return null;
    }
    
    /**
     * PNG is lossless, so the quality value 70 has no effect on the output; write errors are
     * swallowed and leave no usable cache file.
     */
    private void saveIcon(String deviceID) {     
    	File iconFile = iconFileFor(deviceID);
    	if (iconFile == null) return;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(iconFile));
            icon.compress(Bitmap.CompressFormat.PNG, 70, bos);
            bos.flush();
            bos.close();
        } 
        catch (Exception e) {
        }
    };
    
    /**
     * Assigns icon from a separate thread, so code on the UI thread may read null until the
     * download finishes; nothing here refreshes a view afterwards.
     */
    private void getIconFromDevice(RCPlayer rcp){
    	Thread t = new Thread(new Runnable(){
    		@Override
    		public void run() {
    			Icon[] ic = device.getIcons();
                // Picks the widest PNG. For example, PNGs of width 48 and 120 select the 120 one.
                // If no icon is a PNG, i stays 0 and the first icon is used whatever its format.
                if (ic.length>0){
                	int i = 0;
                	int maxWidth = 0;
                	for (int i1 = 0; i1 < ic.length; i1++){
                		if ((ic[i1].getMimeType().getSubtype().equals("png"))&&(ic[i1].getWidth()>maxWidth)) {
                			i = i1;
                			maxWidth = ic[i1].getWidth();
                		}
                	}
                	
                	// Only remote devices are fetched over HTTP; normalizeURI resolves the icon's
                	// possibly relative URI against the device's own URL.
                	if (device.getClass().getName().contains("RemoteDevice")){
                		 RemoteDevice rd = (RemoteDevice) device;
                		 URL url = rd.normalizeURI(ic[i].getUri());
                		
                		HttpURLConnection uc = null;
                		InputStream is = null; 
                		try {
							uc = (HttpURLConnection) url.openConnection();
		            		// The 5-second connect and read timeouts keep this thread from waiting
		            		// indefinitely on a device that does not respond.
		            		uc.setConnectTimeout(5000);
		            		uc.setReadTimeout(5000);;
		            		is = uc.getInputStream();
		            						            		
						} catch (IOException e) {
							e.printStackTrace();
						}
                		
                		
                		// decodeStream returns null for data it cannot decode, which leaves icon
                		// null and skips caching below.
                		if (is!=null) icon = BitmapFactory.decodeStream(is);
                		if (uc!=null) uc.disconnect();
                	}
                }
                // Caching on success lets the next construction for this UDN read the file instead
                // of downloading again.
                if (icon!=null) saveIcon(device.getIdentity().getUdn().getIdentifierString()); 
    		}
    		
    	});
    	t.start();
    };
}
