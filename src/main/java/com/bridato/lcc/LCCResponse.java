/*
 * Outcome of a successful operation, holding the status code, the header pairs, the parsed result
 * and the raw input stream. Each field is set once in the constructor; getResult and getData
 * return the same object.
 */
package com.bridato.lcc;

import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTResponse;

import java.io.InputStream;

/**
 * Successful outcome of an LCCOperation: status, headers and the parsed result or the raw body.
 */
public class LCCResponse {

    private final int statusCode;
    private final KeyValuePair[] headers;
    private final Object result;
    private final InputStream inputStream;

    /**
     * Takes the four values from the REST layer's response as they are.
     */
    public LCCResponse(RESTResponse response) {
        this(response.getStatusCode(), response.getHeaders(), response.getResult(), response.getInputStream());
    }

    public LCCResponse(int statusCode, KeyValuePair[] headers, Object result, InputStream inputStream) {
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

    public final Object getData() {
        return result;
    }

    public final InputStream getInputStream() {
        return inputStream;
    }
}
