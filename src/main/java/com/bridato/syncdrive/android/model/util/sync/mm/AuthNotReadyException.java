package com.bridato.syncdrive.android.model.util.sync.mm;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

/** Sign-in is not ready (for example the login screen is showing), so the message service can't be called. */
public class AuthNotReadyException extends MessageException {

    private static final long serialVersionUID = 1L;

    public AuthNotReadyException() {
        super();
    }

    public AuthNotReadyException(String message) {
        super(message);
    }

    public AuthNotReadyException(Throwable cause) {
        super(cause);
    }
}
