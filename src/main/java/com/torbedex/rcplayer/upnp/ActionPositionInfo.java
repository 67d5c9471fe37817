/*
 * Asks a renderer's AVTransport service for its playback position with GetPositionInfo on instance
 * 0. The returned RelTime is converted to seconds by MediaUtils.getTimeFromText and passed to
 * PlayerInterface.setSeekProcess. cencel marks the pending callback so a later success is ignored.
 * Nothing is sent when the device, service or action is missing.
 */
package com.torbedex.rcplayer.upnp;

import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.utils.MediaUtils;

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

public class ActionPositionInfo {
	public final static String CANCEL = "Cancel";
	public boolean stopToPlay = false;

	private Device mDevice;	
	private PlayerInterface mPlayerInterface;	
	/**
	 * Holds the latest callback so cencel can reach it; each invoke replaces it.
	 */
	private ActionCallback getPosition;
	
	private AndroidUpnpService upnpService = RCPlayer.upnpService;
	
	public ActionPositionInfo(Device device, PlayerInterface pi) {
		mDevice = device;
		mPlayerInterface = pi;
	}
	
	public void invoke() {
		if (mDevice != null) {
			Service service = mDevice.findService(new UDAServiceId("AVTransport"));
			if (service != null) {
				Action action = service.getAction("GetPositionInfo");
				if (action != null) {
					ActionArgument instanceIDArg = action.getInputArgument("InstanceID");
					
					ActionInvocation setStatusInvocation = new ActionInvocation(action);
					UnsignedIntegerFourBytesDatatype datatype = new UnsignedIntegerFourBytesDatatype();
					setStatusInvocation.setInput(new ActionArgumentValue(instanceIDArg, datatype.valueOf("0")));
					
					getPosition = new ActionCallback(setStatusInvocation) {
						// The flag belongs to each callback, so cancelling one request does not
						// affect the next invoke.
						boolean isCancel = false;
						
						@Override
						public void success(ActionInvocation invocation) {
							if(!isCancel){
								if(mPlayerInterface != null){
									ActionArgumentValue relTime = invocation.getOutput("RelTime");							
							    	// The concatenation turns a null value into the text null
							    	// rather than throwing.
							    	String msg = "" + relTime.getValue();		    
							    	int second = MediaUtils.getTimeFromText(msg);
									mPlayerInterface.setSeekProcess(second);
						    	}
							}
						}

						@Override
						public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
							// cencel() calls this with CANCEL to drop a pending result
							if(defaultMsg.equals(CANCEL)) isCancel = true;
						}
					};
					upnpService.getControlPoint().execute(getPosition);
				}
			}
		}
	}
	
	/**
	 * Calls failure directly instead of going through the network. It does nothing before the
	 * first invoke, and a request that has already delivered its result is unaffected.
	 */
	public void cencel(){
		if(getPosition != null) 
			getPosition.failure(null, null, CANCEL);
	}
}
