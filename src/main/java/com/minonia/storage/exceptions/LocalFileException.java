package com.minonia.storage.exceptions;

/**
 * A failure while writing a downloaded file locally, with an error code such as ERROR_002_LCL_FILE.
 */
public class LocalFileException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String code;

    public LocalFileException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
