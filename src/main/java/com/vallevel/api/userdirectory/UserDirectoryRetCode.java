package com.vallevel.api.userdirectory;

/**
 * Results of a user directory command.
 */
public enum UserDirectoryRetCode {
    NO_ERROR,
    ERROR_AUTHENTICATION,
    ERROR_COMMUNICATION,
    ERROR_NETWORK_UNAVAILABLE,
    ERROR_INVALID_PARAMETER,
    ERROR_INTERNAL,
    ERROR_TOO_MANY_DEVICES
}
