package com.minonia.storage.exceptions;

/**
 * Thrown when writing to the current storage failed and the caller should switch storage and retry.
 */
public class FallbackException extends Exception {
    private static final long serialVersionUID = 1L;

    public FallbackException() {
        super();
    }
}
