package com.bridato.syncdrive.android.model.homescreen.engine.observers;

/**
 * Receives vault sync completion and progress, with a flag for whether the UI should refresh.
 */
public interface VaultObserver$Callback {
    void onVaultSynced(long syncCount, boolean toRefreshUi);

    void onVaultSyncProgress(boolean toRefreshUi);
}
