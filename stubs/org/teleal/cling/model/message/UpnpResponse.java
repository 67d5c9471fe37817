// Stand-in for org.teleal.cling.model.message.UpnpResponse (Cling 1.x): the HTTP status line of
// a device's answer.
package org.teleal.cling.model.message;

public class UpnpResponse {
	private final int statusCode;
	private final String statusMessage;

	public UpnpResponse(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		return statusCode + " " + statusMessage;
	}
}
