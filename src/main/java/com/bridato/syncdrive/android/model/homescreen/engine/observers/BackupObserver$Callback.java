package com.bridato.syncdrive.android.model.homescreen.engine.observers;

/**
 * Notified when content under the vault file URI changes.
 */
public interface BackupObserver$Callback {
    void onBackupChanged();
}
