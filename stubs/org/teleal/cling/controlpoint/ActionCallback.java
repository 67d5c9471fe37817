// Stand-in for org.teleal.cling.controlpoint.ActionCallback (Cling 1.x): runs one action
// invocation (ControlPoint.execute runs it on a worker thread) and reports success or failure.
// A failure on a network device comes with its HTTP response (500, as a device answers a UPnP
// error); one on the app's own device with none.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.Service;

public abstract class ActionCallback implements Runnable {
	protected final ActionInvocation actionInvocation;

	protected ActionCallback(ActionInvocation actionInvocation) {
		this.actionInvocation = actionInvocation;
	}

	public void run() {
		Service service = actionInvocation.getAction().getService();
		try {
			service.execute(actionInvocation);
		} catch (ActionException e) {
			actionInvocation.setFailure(e);
			UpnpResponse response = service instanceof LocalService ? null : new UpnpResponse(500, "Internal Server Error");
			failure(actionInvocation, response, "Error: " + e.getMessage() + " (UPnP error " + e.getErrorCode()
					+ (response == null ? ")" : ", HTTP response was: " + response + ")"));
			return;
		}
		success(actionInvocation);
	}

	public abstract void success(ActionInvocation invocation);

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
