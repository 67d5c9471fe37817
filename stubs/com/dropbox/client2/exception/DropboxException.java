// Stand-in for the Dropbox Core SDK v1 class of this name: the base of every Dropbox error
// (checked, and no IOException).
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

	public DropboxException() {
	}

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(Throwable cause) {
		super(cause);
	}
}
