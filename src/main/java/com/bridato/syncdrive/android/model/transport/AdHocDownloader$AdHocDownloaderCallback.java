/*
 * Base class for ad-hoc download listeners that reduces the inherited callbacks to two abstract
 * methods, each of which receives a Bundle along with the result or the exception.
 */
package com.bridato.syncdrive.android.model.transport;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.Pauseable;
import com.minonia.storage.file.Status;

/**
 * Turns every FileTask and Pauseable callback into a final no-op, with isCancelled and onError
 * always false. Subclasses supply onSuccess and onError, and may still override onStatusChanged
 * and onStateChanged.
 */
public abstract class AdHocDownloader$AdHocDownloaderCallback<T> implements FileTask.Callback<T>, Pauseable.Callback {
    @Deprecated
    public final void onTaskStarted() {
    }

    @Override
    @Deprecated
    public final void onProgress(int completedPercentage) {
    }

    @Override
    public void onStatusChanged(Status status) {
    }

    @Override
    @Deprecated
    public final boolean isCancelled() {
        // This is a constant false, so this callback never reports itself as cancelled.
        return false;
    }

    @Override
    @Deprecated
    public final void onChunk(TransportCallback.ChunkRef chunkRef) {
    }

    @Override
    @Deprecated
    public final void onComplete() {
    }

    @Override
    @Deprecated
    public final void onStarted(AsyncTask jsonAsyncTask) {
    }

    @Deprecated
    public final void onResponse(Object syncTableResponse) {
    }

    @Override
    @Deprecated
    public final void onResult(T result) {
    }

    /**
     * The two abstract methods here are the only ones a subclass must implement. The onError below
     * overloads the one-argument interface method rather than overriding it.
     */
    public abstract void onSuccess(T t, Bundle bundle);

    public abstract boolean onError(Exception exception, Bundle bundle);

    @Override
    public void onStateChanged(int newState, boolean isCancel) {
    }

    @Override
    @Deprecated
    public final boolean onError(Exception e) {
        // The interface form always returns false, so any error handling a subclass wants goes in
        // the two-argument overload.
        return false;
    }
}
