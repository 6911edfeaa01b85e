package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * Common base for the ATP login, logout and password failures, so one catch covers them all.
 */
public abstract class AtpExceptions$AtpLoginException extends Exception {
    private static final long serialVersionUID = -2605123170791253190L;

    protected AtpExceptions$AtpLoginException() {
    }
}
