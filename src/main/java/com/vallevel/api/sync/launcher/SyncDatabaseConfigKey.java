package com.vallevel.api.sync.launcher;

/**
 * Keys of the configuration of one database.
 */
public enum SyncDatabaseConfigKey {
    ENABLE_AUTO_SYNC
}
