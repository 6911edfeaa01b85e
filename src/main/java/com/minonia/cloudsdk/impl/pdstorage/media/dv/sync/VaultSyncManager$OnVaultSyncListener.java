package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

/**
 * Called from the sync manager's broadcast receiver while its listener list is locked.
 */
public interface VaultSyncManager$OnVaultSyncListener {
	public void onVaultSyncSucceeded();
	public void onVaultSyncFailed();
}
