package com.vallevel.api.userdirectory;

/**
 * Error of the user directory API: 3 for an invalid parameter, 4 when there is no observer, 5 when no user is set.
 */
public class UserDirectoryException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public UserDirectoryException(int errorCode) {
        super("error " + errorCode);
        this.errorCode = errorCode;
    }

    public UserDirectoryException(Throwable cause) {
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
