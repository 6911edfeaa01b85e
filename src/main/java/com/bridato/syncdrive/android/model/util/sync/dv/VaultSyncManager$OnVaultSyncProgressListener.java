/*
 * Callback for vault sync progress reports, on top of the end-of-sync callbacks.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

public interface VaultSyncManager$OnVaultSyncProgressListener extends VaultSyncManager.OnVaultSyncListener {
	public abstract void onSyncProgress(boolean refreshUI);
}
