/*
 * Plain constants with no fields, so a mode carries only its name and its ordinal.
 */
package com.vallevel.api.sync.launcher;

/**
 * SyncML sync modes.
 */
public enum SyncMode {
    CLIENT_2WAY_SYNC,
    CLIENT_1WAY_SYNC,
    SERVER_1WAY_SYNC,
    CLIENT_REFRESH_SYNC,
    SERVER_REFRESH_SYNC,
    SLOW_SYNC
}
