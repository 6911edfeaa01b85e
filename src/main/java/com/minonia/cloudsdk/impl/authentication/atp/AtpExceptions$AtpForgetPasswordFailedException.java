package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * Extends the login exception, so catching that base also catches this.
 */
public class AtpExceptions$AtpForgetPasswordFailedException extends AtpExceptions$AtpLoginException {
    private static final long serialVersionUID = 8764402597396873893L;
}
