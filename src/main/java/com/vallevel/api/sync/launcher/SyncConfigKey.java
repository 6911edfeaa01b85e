package com.vallevel.api.sync.launcher;

/**
 * Keys of the sync parameters.
 */
public enum SyncConfigKey {
    SYNC_TRANSFER_MODE,
    SYNC_TRANSFER_MODE_AUTO,
    SYNC_WHILE_ROAMING
}
