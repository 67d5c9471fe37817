// Stand-in for the Dropbox Core SDK v1 class of this name: an API call made while the session
// holds no token.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
}
