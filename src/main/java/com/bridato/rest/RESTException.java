package com.bridato.rest;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;

/**
 * An error status from the server. object holds the parsed error body when the body was of the
 * dispatcher's media type; otherwise inputStream holds the body as it came.
 */
public class RESTException extends Exception {

    private final int statusCode;
    private final KeyValuePair[] headers;
    private final LCCObject object;
    private final InputStream inputStream;

    public RESTException(int statusCode, KeyValuePair[] headers, LCCObject object, InputStream inputStream, String message) {
        super(message != null ? message : "HTTP status " + statusCode);
        this.statusCode = statusCode;
        this.headers = headers;
        this.object = object;
        this.inputStream = inputStream;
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

    public final InputStream getInputStream() {
        return inputStream;
    }
}
