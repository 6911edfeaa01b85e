package com.bridato.lcc;

import com.bridato.lcc.platform.KeyValuePair;

/**
 * A service answered with an error status; object holds the parsed error body, if any.
 */
public class LCCException extends Exception {

    private final int statusCode;
    private final KeyValuePair[] headers;
    private final LCCObject object;

    public LCCException(int statusCode, KeyValuePair[] headers, LCCObject object, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
        this.headers = headers;
        this.object = object;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final KeyValuePair[] getHeaders() {
        return headers;
    }

    public final LCCObject getObject() {
        return object;
    }
}
