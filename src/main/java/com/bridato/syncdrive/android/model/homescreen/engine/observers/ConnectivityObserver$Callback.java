package com.bridato.syncdrive.android.model.homescreen.engine.observers;

/**
 * Called when OfflineModeManager reports that the app is online.
 */
public interface ConnectivityObserver$Callback {
    void onOnline();
}
