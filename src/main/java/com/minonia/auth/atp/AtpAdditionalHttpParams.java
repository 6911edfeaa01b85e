/*
 * Per-request extras object that AtpHttpManager recognises. Append params become extra headers,
 * header params are appended to the parameters of POST calls, and useHttp turns https URLs into
 * http.
 */
package com.minonia.auth.atp;

import com.bridato.lcc.platform.KeyValuePair;

import java.util.Vector;

public class AtpAdditionalHttpParams {
    private final Vector<KeyValuePair> appendParams = new Vector<>();

    private final Vector<KeyValuePair> headerParams = new Vector<>();

    private boolean useHttp = false;

    public final void addAppendParam(String name, String value) {
        KeyValuePair keyValuePair = new KeyValuePair(name, value);
        appendParams.add(keyValuePair);
    }

    public final Vector<KeyValuePair> getHeaderParams() {
        return headerParams;
    }

    public final Vector<KeyValuePair> getAppendParams() {
        return appendParams;
    }

    public final boolean isUseHttp() {
        return useHttp;
    }

}
