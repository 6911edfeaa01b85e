/*
 * Callbacks fired when a login succeeds and when the user logs out.
 */
package com.minonia.auth;

public interface AuthenticationListener {

    public void onLoginSucceeded();

    public void onLogout();

}
