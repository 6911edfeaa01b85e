/*
 * Receives callbacks for the start, progress and end of a settings restore.
 */
package com.bridato.syncdrive.android.model.application;

public interface SettingsRestoreListener {
    void onRestoreStarted();

    void onRestoreProgress();

    void onRestoreFinished();
}
