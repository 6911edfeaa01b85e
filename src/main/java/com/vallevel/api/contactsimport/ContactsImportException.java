package com.vallevel.api.contactsimport;

/**
 * Error of the contacts import API.
 */
public class ContactsImportException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public ContactsImportException(int errorCode) {
        super("error " + errorCode);
        this.errorCode = errorCode;
    }

    public ContactsImportException(Throwable cause) {
        super(cause);
        this.errorCode = 0;
    }

    /**
     * The error code: 3 for an invalid parameter, 4 when there is nothing to remove.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
