package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.bridato.syncdrive.android.model.util.AsyncTask;

/**
 * Receives the progress and the result of a download.
 */
public interface DownloadCallback<T> {

    void onProgress(int progress);

    void onResult(T result);

    /** @return true when the error has been handled */
    boolean onError(Exception e);

    void setTask(AsyncTask task);

    boolean isCancelled();

    void cancel();
}
