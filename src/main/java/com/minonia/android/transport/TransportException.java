/*
 * Checked exception carrying an error code, an optional message and an optional underlying
 * exception. None of these are passed to the Exception superclass; getMessage builds its text from
 * the fields instead.
 */
package com.minonia.android.transport;

import java.io.Serializable;

public class TransportException extends Exception implements Serializable {
    public static final String ERR_FILENOTFOUND = "err_filenotfound";
    public static final String ERR_URL = "err_url";
    public static final String ERR_CONN = "err_conn";

    private static final long serialVersionUID = 1836767764528777660L;

    private final String mCode;
    private String mMessage;
    private Exception mException;

    public TransportException(String code) {
        mCode = code;
    }

    public TransportException(String code, String message) {
        mCode = code;
        mMessage = message;
    }

    public TransportException(String code, String message, Exception e) {
        mCode = code;
        mMessage = message;
        mException = e;
    }

    @Override
    public String getMessage() {
        if (mException != null) {
            // Example: code ERR_URL with message "bad" and no cause gives "TransportException Code
            // err_url / bad"; a missing message prints as null.
            return String.format("TransportException Code %s / %s, e: %s", mCode, mMessage, mException);
        } else {
            return String.format("TransportException Code %s / %s", mCode, mMessage);
        }
    }

    public String getCode() {
        return mCode;
    }

    public Exception getException() {
        return mException;
    }
}
