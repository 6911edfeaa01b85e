package com.vallevel.api.sync.launcher;

/**
 * Keys of the information sent with a sync state.
 */
public enum SyncStateKey {
    ERROR_CODE,
    PENDING_COUNT,
    DATABASE,
    ITEMS_COUNT
}
