package com.vallevel.api.sync.launcher;

/**
 * Listener of the life of the sync service.
 */
public interface ServiceObserver {

    /** The sync service was started. */
    default void onServiceStarted() {
    }

    /** The sync service was stopped. */
    default void onServiceStopped() {
    }

    /** The API is connected to the started sync service. */
    default void onServiceConnected() {
    }
}
