package com.vallevel.api.userdirectory;

/**
 * Keys of the information sent with a user state.
 */
public enum UserStateKey {
    ERROR_CODE,
    RESPONSE_VALUE,
    STORAGE,
    DATA_ON_SERVER,
    NEW_DEVICE,
    REMOTE_ACCOUNTS
}
