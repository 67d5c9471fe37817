// Stand-in for org.teleal.cling.support.avtransport.callback.SetAVTransportURI (Cling 1.x): the
// AVTransport action SetAVTransportURI on instance 0.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Service;

public abstract class SetAVTransportURI extends ActionCallback {
	public SetAVTransportURI(Service service, String uri, String metadata) {
		super(invocation(service.getAction("SetAVTransportURI"), uri, metadata));
	}

	private static ActionInvocation invocation(Action action, String uri, String metadata) {
		ActionInvocation invocation = new ActionInvocation(action);
		invocation.setInput(new ActionArgumentValue(action.getInputArgument("InstanceID"), 0L));
		invocation.setInput(new ActionArgumentValue(action.getInputArgument("CurrentURI"), uri));
		invocation.setInput(new ActionArgumentValue(action.getInputArgument("CurrentURIMetaData"), metadata));
		return invocation;
	}

	/**
	 * An empty body here; Cling's own SetAVTransportURI only logs that the call succeeded.
	 */
	@Override
	public void success(ActionInvocation invocation) {
	}
}
