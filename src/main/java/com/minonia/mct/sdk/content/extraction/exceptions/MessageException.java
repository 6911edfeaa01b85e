package com.minonia.mct.sdk.content.extraction.exceptions;

/**
 * A message (SMS, MMS or call log entry) could not be read, stored, sent or restored.
 */
public class MessageException extends Exception {

    public MessageException() {
        super();
    }

    public MessageException(String message) {
        super(message);
    }

    public MessageException(Throwable cause) {
        super(cause);
    }
}
