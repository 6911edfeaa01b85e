package com.vallevel.api.sync.launcher;

import com.vallevel.api.ApiException;

/**
 * Error of the sync launcher API (an ApiException: callers of the API catch both).
 */
public class SyncException extends ApiException {

    private static final long serialVersionUID = 1L;

    public SyncException(int errorCode) {
        super(errorCode);
    }

    public SyncException(Throwable cause) {
        super(cause);
    }
}
