// Stand-in for org.teleal.cling.model.action.ActionException (Cling 1.x): a failed action with
// its UPnP error code (402 invalid args, 501 action failed, 7xx service errors).
package org.teleal.cling.model.action;

public class ActionException extends Exception {
	private final int errorCode;

	public ActionException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
