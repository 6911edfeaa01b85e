package com.vallevel.api.sync.launcher;

/**
 * What a sync does: synchronize both sides, or restore the device from the server.
 */
public enum SyncProfile {
    SYNC,
    RESTORE
}
