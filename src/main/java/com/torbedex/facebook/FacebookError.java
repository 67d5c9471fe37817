/*
 * Immutable error code and message; FACEBOOK_ERRORS marks errors the Graph API reported,
 * OTHER_ERRORS marks exceptions while reading a reply.
 */
package com.torbedex.facebook;

public final class FacebookError {

    public static final int FACEBOOK_ERRORS = 1;
    public static final int OTHER_ERRORS = 2;

    public final int errorCode;
    public final String errorMessage;

    public FacebookError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
