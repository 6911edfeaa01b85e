package com.minonia.android.transport.http;

/**
 * Name and value of a header or of a request parameter.
 */
public class HttpElement {

    private final String key;
    private final String value;

    public HttpElement(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return key;
    }

    /** The header name: the same as the key. */
    public final String getName() {
        return key;
    }

    public final String getValue() {
        return value;
    }
}
