package com.vallevel.sync.client.pim.api;

/**
 * A field that the item's list doesn't support was used.
 */
public class UnsupportedFieldException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int field;

    public UnsupportedFieldException(String message, int field) {
        super(message);
        this.field = field;
    }

    public int getField() {
        return field;
    }
}
