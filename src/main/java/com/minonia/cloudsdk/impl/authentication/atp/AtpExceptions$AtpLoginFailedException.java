package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * AtpHelper throws this when a request fails without a 4xx status.
 */
public class AtpExceptions$AtpLoginFailedException extends AtpExceptions$AtpLoginException {
    private static final long serialVersionUID = 3778282591761242078L;
}
