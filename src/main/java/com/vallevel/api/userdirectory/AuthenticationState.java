package com.vallevel.api.userdirectory;

/**
 * Authentication state of the user.
 */
public enum AuthenticationState {
    NONE,
    AUTHENTICATING,
    AUTHENTICATED,
    AUTHENTICATION_FAILED
}
