package com.minonia.mct.sdk.interfaces;

/**
 * A remote storage that content can be transferred to and from (for example the cloud).
 */
public interface RemoteStorageManager {

    /**
     * Told how far a transfer to or from the storage has come.
     */
    interface TransferCallback {
        void onProgress(long current, long total);
    }

    /** @return short name of the storage, such as "cloud". */
    String getName();

    /** @return true when this storage can be used on this device. */
    boolean isSupported();

    /** Makes the storage ready before a transfer. */
    void prepare();

    /** Frees what prepare took. */
    void release();

    /** Stops the transfers that run now. */
    void cancel();
}
