package com.minonia.cloudsdk.api.authentication;

/**
 * What the user may do in the space of an access info.
 */
public enum EPermission {
    READONLY,
    READWRITE
}
