/*
 * A message backup error raised when the current network may not be used, constructible with no
 * detail, a message or a cause.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

/** The current network may not be used for message backup. */
public class NetworkNotAllowedException extends MessageException {

    /**
     * Fixed serial version for the Serializable exception type.
     */
    private static final long serialVersionUID = 1L;

    public NetworkNotAllowedException() {
        super();
    }

    public NetworkNotAllowedException(String message) {
        super(message);
    }

    public NetworkNotAllowedException(Throwable cause) {
        super(cause);
    }
}
