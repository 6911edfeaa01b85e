package com.minonia.android.transport.http;

import java.util.ArrayList;
import java.util.List;

public abstract class HttpData {

    /**
     * Returned as live lists, so callers change these directly.
     */
    private final List<HttpElement> elements = new ArrayList<HttpElement>();
    private final List<String> names = new ArrayList<String>();
    private int flags = 0;
    private String charset = "";
    private int statusCode;
    private String reasonPhrase = "";

    protected HttpData() {

    }

    /**
     * Gets the elements.
     *
     * @return the elements
     */
    public final List<HttpElement> getElements() {
        return elements;
    }

    /**
     * Adds an element.
     *
     * @param key the key
     * @param val the val
     */
    public final void addElement(final String key, final String val) {
        elements.add(new HttpElement(key, val));
    }

    /**
     * Gets the names.
     *
     * @return the names
     */
    public final List<String> getNames() {
        return names;
    }

    /**
     * To query string.
     *
     * @param pElementList the element list
     * @return the string
     */
    protected final String toQueryString(final List<HttpElement> pElementList) {
        StringBuilder sb = new StringBuilder();
        for (HttpElement param : pElementList) {
            if (param != null && param.getKey() != null && param.getValue() != null) {
                String encodedParameter = param.getKey() + "=" + param.getValue().toString() + "&";
                if (encodedParameter != null) {
                    // Only spaces are encoded; every other character is passed as is.
                    encodedParameter = encodedParameter.replace(" ", "%20");
                }
                sb.append(encodedParameter);
            }
        }
        return sb.toString();
    }

    /**
     * @param pFlags the flags to set
     */
    public final void setFlags(int pFlags) {
        this.flags = pFlags;
    }

    /**
     * @return the flags
     */
    public final int getFlags() {
        return flags;
    }

    /**
     * @param pCharset the charset to set
     */
    public final void setCharset(String pCharset) {
        this.charset = pCharset;
    }

    /**
     * @return the charset
     */
    public final String getCharset() {
        return charset;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public final String getReasonPhrase() {
        return reasonPhrase;
    }
}
