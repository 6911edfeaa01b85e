package com.minonia.syncdrive.android.nab.api;

/**
 * Told how far a running synchronization has come.
 */
public interface ISyncProgressListener {

    void onProgress(long current, long total);
}
