/*
 * Polls a renderer's AVTransport service for its current transport state and drives the DMC and
 * the player interface from the answer. invoke builds a GetTransportInfo call for instance 0 and
 * runs it on the shared control point. The callback's success handler acts on the returned state
 * and polls again after a short wait while the renderer is TRANSITIONING. Failures wait a second
 * and call invoke again, counting attempts in the shared counter, which any success resets. cancel
 * hands the stored callback a failure with the CANCEL message, so invoke must have built a
 * callback before cancel is called.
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

public class ActionTransportState{
	private PlayerInterface mPlayerInterface;
	/**
	 * Counts failed polls in a row; every callback that invoke creates shares it, so retries add
	 * up across re-invocations until a success clears it.
	 */
	private int counter = 0;
	public boolean stopToPlay = false;
	/**
	 * Read from RCPlayer's static field when this object is constructed, so that service must
	 * already exist by then.
	 */
	private AndroidUpnpService upnpService = RCPlayer.upnpService;
	/**
	 * Message that cancel passes to failure, which compares against it to tell a cancel apart from
	 * a real error.
	 */
	public static final String CANCEL="Cancel";
	/**
	 * Holds the callback from the most recent invoke; each new invoke, including retries, replaces
	 * what cancel reaches.
	 */
	private ActionCallback acbTransportState;
	private DMC mDMC;
	
	public ActionTransportState(DMC dmc,PlayerInterface playerInterface) {
		this.mDMC = dmc;
		this.mPlayerInterface = playerInterface;
	}
	
	public void invoke(){
		if(mDMC.getDevice() != null){
			Service determineService = mDMC.getDevice().findService(new UDAServiceId("AVTransport"));
			if (determineService != null){
				Action ac = determineService.getAction("GetTransportInfo");
				if(ac == null)
					return;
				ActionArgument arg = ac.getInputArgument("InstanceID");
				ActionInvocation setStatusInvocation = new ActionInvocation(ac);
				UnsignedIntegerFourBytesDatatype v = new UnsignedIntegerFourBytesDatatype();;
				// InstanceID 0 addresses the renderer's default transport instance.
				setStatusInvocation.setInput(new ActionArgumentValue(arg, v.valueOf("0")));
				
				acbTransportState = new ActionCallback(setStatusInvocation) {
					boolean isCancel = false;
					@Override
					public void success(ActionInvocation invocation) {
						// An answer ends a run of failures, so the retry count starts again.
						counter = 0;
						ActionArgumentValue msg = invocation.getOutput("CurrentTransportState");
						String state = (String) msg.getValue();
						// NO_MEDIA_PRESENT and PAUSED_PLAYBACK take no action; only TRANSITIONING,
						// PLAYING and STOPPED change anything.
						if (state.equals("NO_MEDIA_PRESENT")){
							
						} else if (state.equals("TRANSITIONING")){
							// Renderer is still switching state, ask again shortly
							synchronized (this) {
								try {
									wait(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Builds a fresh invocation and callback, which replaces
							// acbTransportState.
							invoke();
						} else if (state.equals("PLAYING")){
							// Only IMAGE content starts the photo runnable here, and only while
							// the DMC is not paused.
							switch (mDMC.type) {
							case DMC.IMAGE: {
					    		if(!mDMC.isPause){
					    			mDMC.startPhotoRunnable();
								}
							}
								break;
							}
							
							if(mPlayerInterface != null){
								// Music and video controllers start their seek bar; the loading
								// indicator is hidden for every controller type.
								switch (mPlayerInterface.getPlayerType()) {
								case PlayerInterface.CONTROLLER_MUSIC: {
									mPlayerInterface.startSeekBar();
								}
									break;
								case PlayerInterface.CONTROLLER_VIDEO: {
									mPlayerInterface.startSeekBar();
								}
									break;
								}
								mPlayerInterface.hideLoading();
							}
						} else if (state.equals("STOPPED")){
							if(mPlayerInterface != null){
								switch (mPlayerInterface.getPlayerType()) {
								case PlayerInterface.CONTROLLER_IMAGE: {
									String firm = mDMC.getDevice().getDetails().getModelDetails().getModelDescription();
									// For CONTROLLER_IMAGE, a STOPPED state from a renderer whose
									// model description starts with "XBMC" is handled like
									// playing. Any other renderer is stopped.
									if(firm != null && firm.startsWith("XBMC")){
										if(!mDMC.isPause)
											mDMC.startPhotoRunnable();
										
										mPlayerInterface.hideLoading();
									}else{
										mDMC.stopRenderer();
									}
								}
									break;
								}
							}
							
						} else if (state.equals("PAUSED_PLAYBACK")){

						}
						
					}
					
					@Override
					public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						// defaultMsg is compared without a null check, so every failure must
						// supply a message.
						if(defaultMsg.equals(ActionTransportState.CANCEL)){
							isCancel = true;
							mPlayerInterface.hideLoading();
						}else{
							{
								// Retry up to 10 times before giving up
								synchronized (this) {
									try {
										wait(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									// Starting from 0, counter values 0 through 10 pass, so up to
									// eleven re-invocations follow a run of failures, each after a
									// one-second wait.
									if (counter <= 10) {
										counter++;
										invoke();
										return;
									}else{
										
										mPlayerInterface.hideLoading();
									}
									
								}
								
								// Reached only once the retry limit is passed, since every retry
								// returns above; an error code 501 then adds one more wait and
								// count.
								if(invocation != null){
									if(invocation.getFailure().getErrorCode() == 501){
										synchronized (this) {
											try {
												wait(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}

											if (counter <= 10) {
												counter++;
											}else{
												
												mPlayerInterface.hideLoading();
											}
										}
									}
								}
								
							}
						}
					}

				};

				// The control point runs the call asynchronously; success or failure is called
				// back later on another thread.
				upnpService.getControlPoint().execute(acbTransportState);
			}
		}
	}
	
	public void cancel(){
		// Takes failure's CANCEL branch, which hides the loading indicator and does not retry.
		acbTransportState.failure(null, null,ActionTransportState.CANCEL);
	}
}
