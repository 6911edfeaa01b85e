package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.bridato.syncdrive.android.model.util.AsyncTask;

/**
 * Receives the outcome of a background task started for the GUI.
 */
public interface GuiCallback<T> {

    void onSuccess(T result);

    /** A partial result while the task still runs; callers that show no progress ignore it. */
    default void onProgress(T progress) {
    }

    /** @return true when the error has been handled */
    boolean onError(Exception e);

    void setTask(AsyncTask task);

    boolean isCancelled();

    void cancel();
}
