package com.bridato.syncdrive.android.model.util;

/**
 * Receives events 3 (begin) and 4 (end) from notifyListeners.
 */
public interface MessageLooperThread$RestoreActionListener extends MessageLooperThread$MessageLooperListener {
    void onRestoreActionBegin();

    void onRestoreActionEnd();
}
