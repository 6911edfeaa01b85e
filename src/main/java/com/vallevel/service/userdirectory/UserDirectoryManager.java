package com.vallevel.service.userdirectory;

/**
 * The user directory side of the service; its states are sent to the API (DefaultUserDirectory).
 */
public final class UserDirectoryManager {

    /** Authentication state of the user, as the service keeps it. */
    public enum AuthenticationState {
        NONE, AUTHENTICATING, AUTHENTICATED, AUTHENTICATION_FAILED
    }

    private UserDirectoryManager() {
    }
}
