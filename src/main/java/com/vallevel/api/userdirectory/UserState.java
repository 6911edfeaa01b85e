package com.vallevel.api.userdirectory;

/**
 * User directory command that a state reports on.
 */
public enum UserState {
    NONE,
    LOGIN,
    LOGOUT,
    CREATE_ACCOUNT,
    FINALIZE_ACCOUNT,
    FORGOT_PASSWORD,
    REQUEST_SMS_CODE,
    SET_AUTHENTICATION,
    SET_PUSH_TOKEN,
    RETRIEVE_STORAGE,
    RETRIEVE_REMOTE_ACCOUNTS
}
