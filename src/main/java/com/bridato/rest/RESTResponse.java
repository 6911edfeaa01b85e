package com.bridato.rest;

import com.bridato.lcc.platform.KeyValuePair;

import java.io.InputStream;

/**
 * A successful answer: status, headers and either the parsed body (result) or the body stream,
 * which is readable only while the callback runs.
 */
public class RESTResponse {

    private final int statusCode;
    private final KeyValuePair[] headers;
    private final Object result;
    private final InputStream inputStream;

    public RESTResponse(int statusCode, KeyValuePair[] headers, Object result) {
        this(statusCode, headers, result, null);
    }

    public RESTResponse(int statusCode, KeyValuePair[] headers, Object result, InputStream inputStream) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.result = result;
        this.inputStream = inputStream;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final KeyValuePair[] getHeaders() {
        return headers;
    }

    public final Object getResult() {
        return result;
    }

    public final InputStream getInputStream() {
        return inputStream;
    }
}
