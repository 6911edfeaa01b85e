package com.minonia.cloudsdk.api.authentication;

import com.minonia.cloudsdk.api.CloudSDKException;

/**
 * Error of the authentication manager.
 */
public class AuthenticationException extends CloudSDKException {

    private static final long serialVersionUID = 1L;

    public AuthenticationException(CloudSDKException.ErrorCode code) {
        super(code);
    }

    public AuthenticationException(CloudSDKException.ErrorCode code, String message) {
        super(code, message);
    }

    /**
     * Keeps the code, HTTP code and server code of the wrapped exception when it is a CloudSDKException.
     */
    public AuthenticationException(Exception exception) {
        super(exception);
    }

    public AuthenticationException(CloudSDKException.ErrorCode code, int httpCode, int serverErrorCode, String message) {
        super(code, httpCode, serverErrorCode, message);
    }

    public AuthenticationException(CloudSDKException.ErrorCode code, int httpCode, String serverErrorCode, String message) {
        super(code, httpCode, serverErrorCode, message);
    }
}
