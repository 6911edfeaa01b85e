package com.minonia.android.transport.http;

/**
 * A key and its value, both replaceable; HttpRequest keeps the token of the last account in one.
 */
public class KeyValuePair {

    private String key;
    private String value;

    public final String getKey() {
        return key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
