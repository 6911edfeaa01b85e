/*
 * An AsyncTask whose background work is a single cancelAll call on the injected upload queue.
 */
package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.minonia.util.Log;

import javax.inject.Inject;

/** Cancels every queued and running upload off the main thread. */
public class CancelAllUploadTask extends AsyncTask {

    private final UploadQueue uploadQueue;

    @Inject
    public CancelAllUploadTask(Log log, UploadQueue uploadQueue) {
        super(log);
        this.uploadQueue = uploadQueue;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        uploadQueue.cancelAll();
        // The result is always true and carries no outcome of the cancel.
        return true;
    }
}
