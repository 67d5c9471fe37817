/*
 * Seeks a renderer's playback to a given time with the UPnP AVTransport Seek action, using unit
 * REL_TIME on instance 0. invoke(int) formats seconds as HH:MM:SS and hands off to invoke(String),
 * which builds and sends the request. On success it hides the loading indicator and reports the
 * requested second to the player. On failure it waits a second and retries, and hides the
 * indicator once the retries run out.
 */
package com.torbedex.rcplayer.upnp;

import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.RCPlayer;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UnsignedIntegerFourBytesDatatype;

public class ActionSeek {
	public boolean stopToPlay = false;
	
	private Device mDevice;	
	private PlayerInterface mPlayerInterface;
	
	private int counter = 0;
	/**
	 * Holds the seconds requested by the last invoke(int) and is reported on success. Calling
	 * invoke(String) alone leaves it unchanged.
	 */
	private int mProgress;
	
	private AndroidUpnpService upnpService = RCPlayer.upnpService;
	
	public ActionSeek(Device device, PlayerInterface pi) {
		mDevice = device;
		mPlayerInterface = pi;
	}
	
	public void invoke(int sec) {
		mProgress = sec;
		String timeStr = "";
		// Each part is padded to two digits, so 3725 gives 01:02:05. Hours are not wrapped, so
		// 360000 gives 100:00:00.
		String hour = String.valueOf(sec / 3600);
    	if(hour.length() < 2) hour = "0" + hour;
    	timeStr += hour;
    	String minute = String.valueOf((sec % 3600) / 60);
    	if(minute.length() < 2) minute = "0" + minute;
    	timeStr += ":" + minute;
    	String second = String.valueOf(sec % 60);
    	if(second.length() < 2) second = "0" + second;
    	timeStr += ":" + second;
		invoke(timeStr);
	}
		
	public void invoke(final String timeStr){
		if (mDevice != null) {
			Service service = mDevice.findService(new UDAServiceId("AVTransport"));
			if (service != null) {
				Action action = service.getAction("Seek");
				if (action != null) {
					
					ActionArgument instanceIDArg = action.getInputArgument("InstanceID");
					ActionArgument unitArg = action.getInputArgument("Unit");
					ActionArgument targetArg = action.getInputArgument("Target");
					
					ActionInvocation setStatusInvocation = new ActionInvocation(action);
					UnsignedIntegerFourBytesDatatype datatype = new UnsignedIntegerFourBytesDatatype();
					setStatusInvocation.setInput(new ActionArgumentValue(instanceIDArg, datatype.valueOf("0")));
					setStatusInvocation.setInput(new ActionArgumentValue(unitArg, "REL_TIME"));
					setStatusInvocation.setInput(new ActionArgumentValue(targetArg, timeStr));
					
					ActionCallback getStatusCallback = new ActionCallback(setStatusInvocation) {
						@Override
						public void success(ActionInvocation invocation) {
							// Resets the shared retry count so a later seek gets a full set of
							// retries.
							counter = 0;
							mPlayerInterface.hideLoading();
							mPlayerInterface.setSeekProcess(mProgress);	
						}

						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
							// The wait comes before the limit check, so even the final failure
							// pauses a second before hiding the loading indicator.
							synchronized (this) {
								try {
									this.wait(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// The counter is checked before it grows, giving 11 retries and 12
								// sends in all; each retry reuses the same timeStr.
								if(counter <= 10){
									counter++;
									invoke(timeStr);
	            				}else mPlayerInterface.hideLoading();
							}
						}
					};
					
					upnpService.getControlPoint().execute(getStatusCallback);				
				}
			}
		}
	}
}
