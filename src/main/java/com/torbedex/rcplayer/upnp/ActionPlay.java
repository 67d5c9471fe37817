/*
 * Starts playback of a URI on a renderer in two UPnP AVTransport steps: SetAVTransportURI, then
 * Play on instance 0 at speed 1 once that succeeds. After Play succeeds it starts an
 * ActionTransportState query for the same DMC and player. Each step retries after a one-second
 * wait, and both share one failure counter that a successful SetAVTransportURI resets. If the
 * device, service or action is missing, nothing is sent.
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
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;

public class ActionPlay {
	private DMC mDMC;
	private String mUri;
	/**
	 * The counter is checked before it grows, so while it is at most 10 a retry follows. That
	 * allows 11 retries, 12 sends in all, for SetAVTransportURI.
	 */
	private int counter = 0;
	private PlayerInterface mPlayerInterface;

	/**
	 * Taken from the static RCPlayer.upnpService when the object is built.
	 */
	private AndroidUpnpService upnpService = RCPlayer.upnpService;
	
	public ActionPlay(DMC dmc, String uri, PlayerInterface pi) {
		mDMC = dmc;
		mUri = uri;
		mPlayerInterface = pi;
	}
	
	public void invoke() {
		if (mDMC.getDevice() != null) {
			Service service = mDMC.getDevice().findService(new UDAServiceId("AVTransport"));
			if (service != null) {
				Action action = service.getAction("SetAVTransportURI");
				if (action != null) {		
					ActionCallback setAVTransportURIAction = new SetAVTransportURI(service, mUri, null){
			            @Override
			            public void success(ActionInvocation invocation) {
			            	counter = 0;
			            	doPlay();
			            }

			            @Override
			            public void failure(ActionInvocation invocation,
			                                UpnpResponse operation,
			                                String defaultMsg) {
			            	
			            	if(counter <= 10){
			            		counter++;	
			            		
			            		// wait(1000) on the callback's own monitor serves as a one-second
			            		// pause and blocks the thread that delivered the failure.
			            		synchronized (this) {
									try {
										this.wait(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
			            		// A retry rebuilds the whole request through invoke, looking up
			            		// the service again.
			            		invoke();
								
			            	}
			            }
			        };
					
					upnpService.getControlPoint().execute(setAVTransportURIAction);				
				}
			}
		}
	}
	
	public void doPlay() {
		// Runs only after SetAVTransportURI succeeded, so mDMC is expected to still have a device.
		Service service = mDMC.getDevice().findService(new UDAServiceId("AVTransport"));
		if (service != null) {
			Action action = service.getAction("Play");
			if (action != null) {
				ActionArgument instanceIdArg = action.getInputArgument("InstanceID");
				ActionArgument speedArg = action.getInputArgument("Speed");
				
				ActionInvocation setStatusInvocation = new ActionInvocation(action);
				UnsignedIntegerFourBytesDatatype datatype = new UnsignedIntegerFourBytesDatatype();
				// InstanceID 0 and Speed 1 ask for the default transport instance at normal speed.
				setStatusInvocation.setInput(new ActionArgumentValue(instanceIdArg, datatype.valueOf("0")));
				setStatusInvocation.setInput(new ActionArgumentValue(speedArg, "1"));
				
				ActionCallback getStatusCallback = new ActionCallback(setStatusInvocation) {
					@Override
					public void success(ActionInvocation invocation) {
						// Once Play is accepted, the transport state is queried so the player can
						// follow the renderer.
						new ActionTransportState(mDMC, mPlayerInterface).invoke();
					}

					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						if(counter <= 10){
							counter++;
							
	            		
		            		synchronized (this) {
								try {
									this.wait(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
		            		doPlay();
						}
					}
				};
				upnpService.getControlPoint().execute(getStatusCallback);
			}
		}
	}
}
