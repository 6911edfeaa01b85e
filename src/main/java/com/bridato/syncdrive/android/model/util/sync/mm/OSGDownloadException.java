/*
 * A message backup error for a failed attachment download, built empty, with a message or with a
 * cause.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

/** An attachment of a message could not be downloaded. */
public class OSGDownloadException extends MessageException {

    /**
     * Fixed serial version for the Serializable exception type.
     */
    private static final long serialVersionUID = 1L;

    public OSGDownloadException() {
        super();
    }

    public OSGDownloadException(String message) {
        super(message);
    }

    public OSGDownloadException(Throwable cause) {
        super(cause);
    }
}
