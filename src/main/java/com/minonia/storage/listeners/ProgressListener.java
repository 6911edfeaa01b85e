package com.minonia.storage.listeners;

import com.minonia.storage.file.Status;

/**
 * Receives the transfer status each time a transfer reports progress.
 */
public interface ProgressListener {
    void onStatusChanged(Status status);
}
