// Stand-in for the Dropbox Core SDK v1 class of this name: a read or write of the stand-in
// folder failed.
package com.dropbox.client2.exception;

import java.io.IOException;

public class DropboxIOException extends DropboxException {

	public DropboxIOException(IOException cause) {
		super(cause);
	}
}
