package com.minonia.cloudsdk.utils.transport.http;

/**
 * Name and value pair used for headers and for form fields; the value can be any object and is
 * turned into text when used.
 */
public class HttpElement {
    private final Object value;
    private String name;

    public HttpElement(final String name, final Object value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final Object getValue() {
        return value;
    }

    /**
     * Returns the value as text. A leading '[' and a trailing ']', as produced by toString() of lists such as
     * [1] or [false, 1, true], are removed.
     * 
     * @return the textual value.
     */
    public final String getValueText() {

        // A null value throws NullPointerException here.
        String valToString = value.toString();

        if (valToString.startsWith("[")) {
            valToString = valToString.substring(1);
        }

        if (valToString.endsWith("]")) {
            valToString = valToString.substring(0, (valToString.length() - 1));

        }

        return valToString;
    }
}
