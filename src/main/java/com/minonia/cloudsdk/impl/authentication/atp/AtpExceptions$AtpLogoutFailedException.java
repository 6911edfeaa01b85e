package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * logout throws this whenever the operation does not report success.
 */
public class AtpExceptions$AtpLogoutFailedException extends AtpExceptions$AtpLoginException {
    private static final long serialVersionUID = 8764402597396873894L;
}
