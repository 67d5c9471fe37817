/*
 * Immutable error code and message pair; DROPBOX_ERRORS is the only code defined here.
 */
package com.torbedex.dropbox;

public final class DropboxError {

    public static final int DROPBOX_ERRORS = 1;

    public final int errorCode;
    public final String errorMessage;

    public DropboxError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
