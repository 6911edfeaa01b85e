package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.bridato.syncdrive.android.model.util.AsyncTask;

/**
 * Receives the pages of a list query.
 */
public interface ListGuiCallback<T> {

    /** Actions that a paging adapter is asked to show while a list loads. */
    enum ProgressAction {
        NO_SEARCH_RESULTS
    }

    void onSuccess(T result);

    void onError(Exception e);

    void setTask(AsyncTask task);

    boolean isCancelled();

    void cancel();
}
