package com.vallevel.sync.client.pim.api;

/**
 * Error of the PIM layer, with its reason code.
 */
public class PIMException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int reason;

    public PIMException(String message, int reason) {
        super(message);
        this.reason = reason;
    }

    public PIMException(String message) {
        this(message, 0);
    }

    public int getReason() {
        return reason;
    }
}
