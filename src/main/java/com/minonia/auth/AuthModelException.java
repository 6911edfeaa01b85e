/*
 * Checked exception that carries a string code, such as ERR_ILLEGAL or ERR_URL, plus its own
 * message and an optional wrapped exception. The two-argument constructor leaves the wrapped
 * exception null. The wrapped exception is kept in a field and never passed to the superclass as
 * its cause, so getCause() returns null and only getException() exposes it.
 */
package com.minonia.auth;

public class AuthModelException extends Exception {

    private static final long serialVersionUID = 7777300877086026972L;

    public static final String ERR_ILLEGAL = "err_illegalargument";
    public static final String ERR_URL = "err_url";

    private final String mCode;
    private final String mMessage;
    private final Exception mException;

    public AuthModelException(final String code, final String message, final Exception e) {
        this.mCode = code;
        this.mMessage = message;
        this.mException = e;
    }

    public AuthModelException(final String code, final String message) {
        this(code, message, null);
    }

    public String getCode() {
        return this.mCode;
    }

    @Override
    public String getMessage() {
        return this.mMessage;
    }

    public Exception getException() {
        return this.mException;
    }

}
