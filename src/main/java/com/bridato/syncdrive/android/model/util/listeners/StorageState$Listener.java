/*
 * Callback carrying whether device storage is now low.
 */
package com.bridato.syncdrive.android.model.util.listeners;

public interface StorageState$Listener extends AbstractStateReceiver$StateListener {
    void onStorageStateChanged(boolean isLow);
}
