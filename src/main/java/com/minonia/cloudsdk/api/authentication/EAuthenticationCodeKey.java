package com.minonia.cloudsdk.api.authentication;

/**
 * Kind of secret that updatePassword replaces.
 */
public enum EAuthenticationCodeKey {
    PASSWORD
}
