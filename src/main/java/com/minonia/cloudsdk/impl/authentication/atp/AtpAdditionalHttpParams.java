/*
 * Holds two ordered lists of name/value pairs for an outgoing request, plus an enabled flag the
 * caller can read.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.bridato.lcc.platform.KeyValuePair;

import java.util.Vector;

public class AtpAdditionalHttpParams {
    private final Vector<KeyValuePair> params = new Vector<>();
    private final Vector<KeyValuePair> secondaryParams = new Vector<>();
    private boolean enabled = false;

    public final void addParam(String name, String value) {
        params.add(new KeyValuePair(name, value));
    }

    /**
     * Returns the live vector, so callers add entries to it directly, as resetPassword does;
     * addParam only feeds the primary list.
     */
    public final Vector<KeyValuePair> getSecondaryParams() {
        return secondaryParams;
    }

    public final Vector<KeyValuePair> getParams() {
        return params;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
