// Stand-in for the Dropbox Core SDK v1 class of this name: an error answer, with its HTTP status
// in error and its text in body.
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {

	public static final int _304_NOT_MODIFIED = 304;
	public static final int _401_UNAUTHORIZED = 401;
	public static final int _403_FORBIDDEN = 403;
	public static final int _404_NOT_FOUND = 404;
	public static final int _406_NOT_ACCEPTABLE = 406;
	public static final int _415_UNSUPPORTED_MEDIA = 415;

	public int error;
	public Error body = new Error();

	public DropboxServerException(int error, String message) {
		super(message);
		this.error = error;
		body.error = message;
	}

	/** userError is a text meant for the user; the stand-in has none, so it stays null. */
	public static class Error {
		public String userError;
		public String error;
	}
}
