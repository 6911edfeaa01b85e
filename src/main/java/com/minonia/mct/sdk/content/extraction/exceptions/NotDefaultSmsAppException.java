package com.minonia.mct.sdk.content.extraction.exceptions;

/**
 * Messages can't be written back because this app is not the default messaging app.
 */
public class NotDefaultSmsAppException extends MessageException {

    public NotDefaultSmsAppException(String message) {
        super(message);
    }
}
