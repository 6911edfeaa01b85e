package com.vallevel.sync.client.engine.engineclient;

/**
 * Error of a data connector, with the status code that the engine reports for the item
 * (11 for a command the connector refuses or can't carry out, 14 for a refused add).
 */
public class SyncException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SyncException(int errorCode) {
        super("sync error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
