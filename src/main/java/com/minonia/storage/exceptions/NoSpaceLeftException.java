package com.minonia.storage.exceptions;

/**
 * Thrown when no mounted storage has room for the requested file.
 */
public class NoSpaceLeftException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoSpaceLeftException() {
        super();
    }
}
