// Stand-in for the Dropbox Core SDK v1 class of this name (a download stopped part way). The
// stand-in has no downloads, so it never throws it.
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {
}
