/*
 * Stops a renderer with the UPnP AVTransport Stop action on instance 0. When a URI was given, it
 * starts an ActionPlay for that URI once the stop succeeds. A failure retries through the same
 * invoke after a one-second wait.
 */
package com.torbedex.rcplayer.upnp;

import com.torbedex.rcplayer.PlayerInterface;
import com.torbedex.rcplayer.RCPlayer;
import com.torbedex.rcplayer.dmc.DMC;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UnsignedIntegerFourBytesDatatype;

public class ActionStop {
	private DMC mDMC;
	/**
	 * null means stop only. It is set by invoke(String) and kept for later calls on this object.
	 */
	private String mUri;
	private int counter = 0;
	private PlayerInterface mPlayerInterface;

	private AndroidUpnpService upnpService = RCPlayer.upnpService;
	
	public ActionStop(DMC dmc, PlayerInterface pi) {
		mDMC = dmc;
		mPlayerInterface = pi;
		mUri = null;
	}
	
	// stops playback, then plays the given uri
    public void invoke(String uri){
    	mUri = uri;
    	invoke();
    }

	public void invoke() {
		// mDMC must have a device here, since getDevice is used without a check.
		Service service = mDMC.getDevice().findService(new UDAServiceId("AVTransport"));
		if (service != null) {
			Action action = service.getAction("Stop");
			if (action != null) {
				ActionArgument instanceIDArg = action.getInputArgument("InstanceID");
				ActionInvocation setStatusInvocation = new ActionInvocation(action);
				UnsignedIntegerFourBytesDatatype datatype = new UnsignedIntegerFourBytesDatatype();
				setStatusInvocation.setInput(new ActionArgumentValue(instanceIDArg,datatype.valueOf("0")));
				
				ActionCallback getStatusCallback = new ActionCallback(setStatusInvocation) {
					@Override
					public void success(ActionInvocation invocation) {
						// The retry count is cleared so a later invoke on this object starts
						// fresh.
						counter = 0;
						if(mUri != null) {
							// The new ActionPlay keeps its own retry counter, separate from this
							// one.
							ActionPlay play = new ActionPlay(mDMC, mUri, mPlayerInterface);
							play.invoke();							
						}
					}

					@Override
					public void failure(ActionInvocation invocation, 
															UpnpResponse operation,
															String defaultMsg) {
						// The counter grows before the check, so Stop is retried 10 times, 11
						// sends in all, which is one fewer than each step in ActionPlay.
						counter++;
						if(counter <= 10){
							
							synchronized (this) {
								try {
									this.wait(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							invoke();
						}
					}
				};
				upnpService.getControlPoint().execute(getStatusCallback);
			}
		}
	}
}
