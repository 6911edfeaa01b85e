package com.bridato.syncdrive.android.model.homescreen.engine.observers;

/**
 * Called once for each scan progress report from LocalMediaScanner.
 */
public interface MediaScannerObserver$Callback {
    void onMediaChanged();
}
