/*
 * An AsyncTask whose background step cancels everything in the injected download queue and returns
 * Boolean true; like any AsyncTask, each instance can run once.
 */
package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.minonia.util.Log;

import javax.inject.Inject;

public class CancelAllDownloadTask extends AsyncTask {

    private final DownloadQueue downloadQueue;

    @Inject
    public CancelAllDownloadTask(Log log, DownloadQueue downloadQueue) {
        super(log);
        this.downloadQueue = downloadQueue;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        downloadQueue.cancelAll();
        return true;
    }
}
