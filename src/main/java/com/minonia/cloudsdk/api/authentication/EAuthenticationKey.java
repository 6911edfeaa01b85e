package com.minonia.cloudsdk.api.authentication;

/**
 * Kind of identifier given to authenticate: a user login or an LCID.
 */
public enum EAuthenticationKey {
    LOGIN,
    LCID
}
