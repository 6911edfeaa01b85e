/*
 * Listener for the start and end of a sync check, which notifyListeners calls for events 1 and 2.
 */
package com.bridato.syncdrive.android.model.util;

public interface MessageLooperThread$SyncCheckingListener extends MessageLooperThread$MessageLooperListener {
    void onSyncCheckBegin();

    void onSyncCheckEnd();
}
