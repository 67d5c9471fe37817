// Stand-in for org.teleal.cling.support.contentdirectory.callback.Browse (Cling 1.x): the
// ContentDirectory action Browse of one object id. On success it hands the listing to received,
// then reports OK, or NO_CONTENT for an empty listing, to updateStatus.
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;

public abstract class Browse extends ActionCallback {
	public enum Status {
		NO_CONTENT, OK
	}

	public Browse(Service service, String objectID, BrowseFlag flag) {
		super(invocation(service.getAction("Browse"), objectID, flag));
	}

	private static ActionInvocation invocation(Action action, String objectID, BrowseFlag flag) {
		ActionInvocation invocation = new ActionInvocation(action);
		invocation.setInput(new ActionArgumentValue(action.getInputArgument("ObjectID"), objectID));
		invocation.setInput(new ActionArgumentValue(action.getInputArgument("BrowseFlag"), flag.toString()));
		return invocation;
	}

	@Override
	public void success(ActionInvocation invocation) {
		DIDLContent didl = (DIDLContent) invocation.getOutput("Result").getValue();
		received(invocation, didl);
		updateStatus(didl.getContainers().isEmpty() && didl.getItems().isEmpty() ? Status.NO_CONTENT : Status.OK);
	}

	public abstract void received(ActionInvocation invocation, DIDLContent didl);

	public abstract void updateStatus(Status status);
}
