package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;

/**
 * Operation to run against a storage manager; the meaning of the boolean result is left to the
 * caller.
 */
public interface CloudSdkHelper$PendingOperationRunnable {
    boolean execute(final IPDStorageManager p0, final IPDOperation p1);
}
