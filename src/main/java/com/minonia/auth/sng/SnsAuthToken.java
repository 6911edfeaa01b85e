/*
 * Mutable holder for one token string, null until setToken is called.
 */
package com.minonia.auth.sng;

public class SnsAuthToken {
    private String token;

    public final String getToken() {
        return token;
    }

    public final void setToken(final String token) {
        this.token = token;
    }
}
