package com.vallevel.api.remoteaccess;

/**
 * Keys of the information sent with a remote access state.
 */
public enum RemoteAccessStateKey {
    ERROR_CODE,
    RESPONSE_VALUE
}
