package com.minonia.cloudsdk.api.authentication;

/**
 * Ways a password reset can reach the user.
 */
public enum EAuthenticationTransportType {
    EMAIL,
    SMS
}
