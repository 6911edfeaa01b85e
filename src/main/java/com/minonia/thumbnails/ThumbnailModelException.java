/*
 * A checked exception whose constructors build the message: plain text, an HTTP status followed by
 * its reason, or an error code before the text, each with or without a cause.
 */
package com.minonia.thumbnails;

/** A thumbnail could not be loaded. */
public class ThumbnailModelException extends Exception {

    private static final long serialVersionUID = 1L;

    public ThumbnailModelException(String message) {
        super(message);
    }

    public ThumbnailModelException(String message, Throwable cause) {
        super(message, cause);
    }

    /** A download answered with this HTTP status. */
    public ThumbnailModelException(int status, String reason) {
        // For example, status 404 and reason "Not Found" give the message "404 Not Found".
        super(status + " " + reason);
    }

    public ThumbnailModelException(String code, String message, Throwable cause) {
        // The code and the message are joined with ": ", so a null code gives a message that
        // starts with "null: ".
        super(code + ": " + message, cause);
    }

    public ThumbnailModelException(Throwable cause) {
        super(cause);
    }
}
