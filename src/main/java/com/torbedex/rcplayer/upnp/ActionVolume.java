/*
 * Reads and sets the Master channel volume of a renderer through its RenderingControl service. get
 * and set each return quietly when the device, service or action is missing; otherwise they build
 * an invocation for instance 0 and run it on the shared control point. A read answer is parsed
 * into the DMC's volume field and then pushed to the interface. Both methods share one failure
 * counter: a failure waits a second and repeats the same call while the counter is at most 10, and
 * any success resets it.
 */
package com.torbedex.rcplayer.upnp;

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

public class ActionVolume {
	private DMC mDmc;
	private AndroidUpnpService upnpService = RCPlayer.upnpService;
	/**
	 * Shared by get and set, so failures of one use up the retries of the other until a success
	 * clears it.
	 */
	private int counter = 0;

	public ActionVolume(DMC dmc) {
		mDmc = dmc;
	}

	public void get() {

		if (mDmc.getDevice() == null)
			return;

		Service determineService = mDmc.getDevice().findService(new UDAServiceId("RenderingControl"));
		if (determineService == null)
			return;

		Action ac = determineService.getAction("GetVolume");
		if(ac == null)
			return;


		ActionArgument instanceIDArg = ac.getInputArgument("InstanceID");
		ActionArgument channelArg = ac.getInputArgument("Channel");
		ActionInvocation setStatusInvocation = new ActionInvocation(ac);
		UnsignedIntegerFourBytesDatatype v = new UnsignedIntegerFourBytesDatatype();;
		setStatusInvocation.setInput(new ActionArgumentValue(instanceIDArg, v.valueOf("0")));
		setStatusInvocation.setInput(new ActionArgumentValue(channelArg, "Master"));

		ActionCallback getStatusCallback = new ActionCallback(setStatusInvocation) {

			@Override
			public void success(ActionInvocation invocation) {
				ActionArgumentValue msg = invocation.getOutput("CurrentVolume");
				// The output value is turned into text and then parsed, so whatever type the
				// library returns ends up as an int; a non-numeric answer throws
				// NumberFormatException here.
				mDmc.volume = Integer.parseInt(msg.getValue() + "");
				mDmc.setVolomeToInterface();
				counter = 0;
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				// Waiting on the callback object pauses this callback thread for one second before
				// the retry.
				synchronized (this) {
					try {
						wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Counter values 0 to 10 allow a retry, so at most eleven retries follow
					// consecutive failures.
					if (counter <= 10) {
						counter++;
						get();
					}
				}
			}
		};
		upnpService.getControlPoint().execute(getStatusCallback);
	}

	/**
	 * volume is final so the failure callback can resend exactly the same value.
	 */
	public void set(final int volume) {

		if (mDmc.getDevice() == null)
			return;

		Service determineService = mDmc.getDevice().findService(new UDAServiceId("RenderingControl"));
		if (determineService == null)
			return;

		Action ac = determineService.getAction("SetVolume");
		if(ac == null)
			return;


		ActionArgument instanceIDArg = ac.getInputArgument("InstanceID");
		ActionArgument channelArg = ac.getInputArgument("Channel");
		ActionArgument desiredVolumeArg = ac.getInputArgument("DesiredVolume");
		ActionInvocation setStatusInvocation = new ActionInvocation(ac);
		UnsignedIntegerFourBytesDatatype v = new UnsignedIntegerFourBytesDatatype();;
		setStatusInvocation.setInput(new ActionArgumentValue(instanceIDArg, v.valueOf("0")));
		setStatusInvocation.setInput(new ActionArgumentValue(channelArg, "Master"));
		// DesiredVolume is sent as the decimal text of volume, for example 35 becomes "35".
		setStatusInvocation.setInput(new ActionArgumentValue(desiredVolumeArg,volume+""));


		ActionCallback getStatusCallback = new ActionCallback(setStatusInvocation) {

			@Override
			public void success(ActionInvocation invocation) {
				counter = 0;
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				synchronized (this) {
					try {
						wait(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (counter <= 10) {
						counter++;
						set(volume);
					}
				}
			}
		};
		upnpService.getControlPoint().execute(getStatusCallback);
	}
}
