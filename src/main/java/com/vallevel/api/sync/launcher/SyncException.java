package com.vallevel.api.sync.launcher;

/**
 * Error of the sync launcher API.
 */
public class SyncException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SyncException(int errorCode) {
        super("error " + errorCode);
        this.errorCode = errorCode;
    }

    public SyncException(Throwable cause) {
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
