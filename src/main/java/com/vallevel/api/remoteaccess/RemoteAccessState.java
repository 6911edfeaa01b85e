package com.vallevel.api.remoteaccess;

/**
 * States of a remote access request.
 */
public enum RemoteAccessState {
    REFRESH_CONTACT_ACTIVITY_START,
    REFRESH_CONTACT_ACTIVITY_END
}
