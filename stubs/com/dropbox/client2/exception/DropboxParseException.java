// Stand-in for the Dropbox Core SDK v1 class of this name (an unreadable server answer). The
// stand-in has no server answers to parse, so it never throws it.
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {
}
