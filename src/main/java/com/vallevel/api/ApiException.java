package com.vallevel.api;

/**
 * Thrown when an API instance cannot be created, provided or closed.
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public ApiException(int errorCode) {
        super("error " + errorCode);
        this.errorCode = errorCode;
    }

    public ApiException(Throwable cause) {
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
