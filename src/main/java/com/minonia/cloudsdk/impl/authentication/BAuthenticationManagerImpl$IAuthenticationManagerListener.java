package com.minonia.cloudsdk.impl.authentication;

/**
 * Callbacks fired by BAuthenticationManagerImpl's notify methods, in registration order.
 */
public interface BAuthenticationManagerImpl$IAuthenticationManagerListener
  {
    void onAuthenticated();

    void onUnauthenticated();

    void onTokenRefreshed();
  }
