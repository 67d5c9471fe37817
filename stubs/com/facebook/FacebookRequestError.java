/*
 * Stand-in for com.facebook.FacebookRequestError of the Facebook Android SDK 3.x: the error the
 * stand-in Graph server answers with (type as the Graph API names it, and a message).
 */
package com.facebook;

public final class FacebookRequestError {
	private final String type;
	private final String message;

	FacebookRequestError(String type, String message) {
		this.type = type;
		this.message = message;
	}

	public String getErrorType() {
		return type;
	}

	public String getErrorMessage() {
		return message;
	}
}
