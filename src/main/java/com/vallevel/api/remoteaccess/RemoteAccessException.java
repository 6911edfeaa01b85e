package com.vallevel.api.remoteaccess;

/**
 * Error of the remote access API.
 */
public class RemoteAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public RemoteAccessException(int errorCode) {
        super("error " + errorCode);
        this.errorCode = errorCode;
    }

    public RemoteAccessException(Throwable cause) {
        super(cause);
        this.errorCode = 0;
    }

    /**
     * The error code: 3 for an invalid parameter, 4 when there is nothing to remove.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
