package com.bridato.syncdrive.android.model.util.sync.mm;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

/** The message service has no room left for the messages. */
public class NotEnoughSpaceException extends MessageException {

    private static final long serialVersionUID = 1L;

    public NotEnoughSpaceException() {
        super();
    }

    public NotEnoughSpaceException(String message) {
        super(message);
    }

    public NotEnoughSpaceException(Throwable cause) {
        super(cause);
    }
}
