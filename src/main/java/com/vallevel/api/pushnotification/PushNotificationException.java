package com.vallevel.api.pushnotification;

/**
 * Error of the push notification API.
 */
public class PushNotificationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public PushNotificationException(int errorCode) {
        super("error " + errorCode);
        this.errorCode = errorCode;
    }

    public PushNotificationException(Throwable cause) {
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
