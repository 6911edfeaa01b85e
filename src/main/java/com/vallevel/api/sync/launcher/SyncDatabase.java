package com.vallevel.api.sync.launcher;

/**
 * Databases that can be synchronized.
 */
public enum SyncDatabase {
    CONTACT,
    EVENT,
    SYNC_ACCOUNT,
    SETTINGS
}
