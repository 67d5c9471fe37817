/*
 * Publishes this app as a UPnP MediaRenderer device through Cling, with a single AVTransport
 * service whose behaviour is driven by the renderer state machine. The constructor binds the
 * service, stores the player in a static field, builds the device description and icon, and then
 * starts a background thread that pushes LastChange events. The player reference, playing flag and
 * current-media bean are static, so every instance and the state classes share them. setFileBean
 * turns an incoming media URI into that shared bean so the local music player can load it.
 */
package com.torbedex.rcplayer.dmr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedex.rcplayer.AppConfig;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.bean.FileBean;
import com.torbedex.rcplayer.utils.MediaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.avtransport.impl.AVTransportService;

public class MediaRenderer {
	
	/**
	 * Bound from the annotations on AVTransportService; its manager creates the real
	 * implementation on demand.
	 */
	private LocalService<AVTransportService> avTransportService;
	/**
	 * Pause between LastChange pushes, so subscribers see state changes at most about 2 seconds
	 * late.
	 */
	private final long LAST_CHANGE_FIRING_INTERVAL_MILLISECONDS = 2000;
	public static boolean isPlaying = false;
	public static RCPlayer mRCPlayer;
	/**
	 * Single shared bean describing the media handed to the renderer; setFileBean overwrites its
	 * fields in place.
	 */
	public static FileBean rendererFileBean;
	
	private LocalDevice device;
	private String rendererName, appName;

	public MediaRenderer(RCPlayer rcp){
		// Create services
		 avTransportService = new AnnotationLocalServiceBinder().read(AVTransportService.class);
		
		// The implementation is created with the state machine interface and
		// MediaRendererNoMediaPresent as its start state, so a new transport reports no media.
		avTransportService.setManager(
				new DefaultServiceManager<AVTransportService>(avTransportService, null) {
					@Override
					protected AVTransportService createServiceInstance() throws Exception {
						return new AVTransportService<MediaRendererStateMachine>(
								MediaRendererStateMachine.class, MediaRendererNoMediaPresent.class
						);
					}
				}
		);
		
		// Must be set before the device is built, because createDeviceIcon reads resources through
		// mRCPlayer.
		mRCPlayer = rcp;
		rendererFileBean = new FileBean();
		appName = mRCPlayer.getString(R.string.app_name);
		// For example, device name "Living Room" and app name "App" give "Living Room (App)".
		rendererName = mRCPlayer.mUserPreference.getDeviceName() + " (" + appName + ")";
		
		try {
			// The UDN is seeded with the app name rather than the user-chosen device name.
			device = new LocalDevice(
					new DeviceIdentity(UDN.uniqueSystemIdentifier(appName)),
					new UDADeviceType("MediaRenderer", 1),
					new DeviceDetails
                            (
                                    rendererName,
                            new ManufacturerDetails(
                                    "Sample Devices Corp.",
                                    "http://www.sample-devices.example"
                            ),
                            new ModelDetails(
                                    appName,
                                    appName,
                                    "1",
                                    "http://www.sample-devices.example"
                            )
                            ),
					createDeviceIcon(),
					avTransportService
			);
	    } catch (ValidationException ex) {
	        // An invalid description makes the constructor fail instead of leaving device null.
	        throw new RuntimeException(ex);
	    }
		// Started last, once the service and device exist.
		runLastChangePushThread();
	}
	
	/**
	 * Writes the launcher icon to a PNG in the app folder on the first call and reuses that file
	 * afterwards. It is always declared as 48x48 with 8-bit depth, whatever the bitmap's real
	 * size, and it throws unchecked if the file can't be read.
	 */
	protected Icon createDeviceIcon(){
        String iconFile = AppConfig.appFolderPath + "/" + "renderer_icon.png";
        File f = new File(iconFile);
        if (!f.exists()) {
            Bitmap bm = BitmapFactory.decodeResource(mRCPlayer.getResources(),
                    R.drawable.ic_launcher);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 90 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 90, bytes);
            try {
                    f.createNewFile();
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(bytes.toByteArray());
                    fo.close();
            } catch (Exception e) {
                    // A failed write is only logged; the Icon constructor below then meets the
                    // missing file and throws.
                    e.printStackTrace();
            }
        }

        try {
            return new Icon(
            			"image/png", 
                    48, 48,
                    8,
                    f);
        } catch (IOException ex) {
            throw new RuntimeException("Could not load icon: " + iconFile, ex);
        }

    }
	
	/**
	 * Runs forever on a plain thread, asking the current implementation to fire the accumulated
	 * LastChange. Any exception, including an interrupt during sleep, ends the loop, and it is not
	 * restarted.
	 */
	protected void runLastChangePushThread() {
		new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						AVTransportService avts =
								avTransportService.getManager().getImplementation();
						avts.fireLastChange();
						Thread.sleep(LAST_CHANGE_FIRING_INTERVAL_MILLISECONDS);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	} 
	
	 public LocalDevice getDevice() {
	        return device;
	    }
	
	 /**
	  * A null URI or empty path leaves the bean unchanged. Example: ".../music/my.song.mp3" gives
	  * title "my.song" and subName "mp3"; a name with no dot gives an empty subName.
	  */
	 public static void setFileBean(URI uri){
		 if(uri != null && uri.getPath().length() > 0){
			 // Split drops trailing empty parts, so "/music/" yields "music" as the file name.
			 String[] pathArr = uri.getPath().split("/");
			 String fileName = pathArr[pathArr.length -1];
			 int dot = fileName.lastIndexOf('.');
			 rendererFileBean.title = dot < 0 ? fileName : fileName.substring(0, dot);
			 rendererFileBean.subName = dot < 0 ? "" : fileName.substring(dot + 1);
			 // The type comes only from the extension, so a name without a dot is typed from an
			 // empty string.
			 rendererFileBean.mediaType = MediaUtils.getFileType(rendererFileBean.subName);
			 // MusicPlayer parses LOCATION_SAMBA entries off the UI thread.
			 rendererFileBean.location = FileBean.LOCATION_SAMBA;
			 rendererFileBean.url = uri.toString();
		 }
	 }

}
