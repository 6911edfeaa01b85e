package com.minonia.auth;

/**
 * Called by AuthenticationStorage.setLoggedIn after the new state has been stored.
 */
public interface AuthenticationStorage$IStorageListener {

    public void onLoginStateChanged(boolean isLoggedIn);

}
