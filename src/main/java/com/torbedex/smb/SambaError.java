package com.torbedex.smb;

/**
 * Pairs one of the codes below with a text for display. The codes run from 1 to 7, but the
 * constructor accepts any int and any message, including null.
 */
public final class SambaError {

	/** Failed to connect */
	public static final int FAILED_TO_CONNECT = 1;
	
	/** Logon failure */
	public static final int LOGON_FAILURE = 2;
	
	/** Path does not exist */
	public static final int PATH_DOES_NOT_EXIST = 3;
	
	/** Access Denied */
	public static final int ACCESS_IS_DENIED = 4;
	
	/** Timeout waiting for response */
	public static final int TIMEOUT_WAITING_FOR_RESPONSE = 5;
	
	/** Network is not connected */
	public static final int NETWORK_IS_NOT_CONNECTED = 6;
	
	/** Other errors */
	public static final int OTHER_ERRORS = 7;

    public final int errorCode;
    public final String errorMessage;

    public SambaError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
