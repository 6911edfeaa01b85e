package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import android.os.Bundle;

/**
 * A delete of several items of which none worked: the first error as cause, and the whole result
 * ("success" and "error" bundles keyed by file name).
 */
public class DeleteAsyncTask$MultiDeleteException extends Exception {

    private final transient Bundle result;

    public DeleteAsyncTask$MultiDeleteException(DeleteAsyncTask task, Exception cause, Bundle result) {
        super(cause != null ? cause.getMessage() : null, cause);
        this.result = result;
    }

    public final Bundle getResult() {
        return result;
    }
}
