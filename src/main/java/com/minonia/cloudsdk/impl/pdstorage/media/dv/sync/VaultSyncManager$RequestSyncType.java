package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

/**
 * In VaultSyncManager, DATA_CHANGED and INITIAL turn off the UI refresh extra, and INITIAL also
 * cancels an active sync.
 */
public enum VaultSyncManager$RequestSyncType{ACCUMULATION_RESET, ACCUMULATION_PROJECTION, ACCUMULATION_INIT, PULL_TO_REFRESH, DATA_CHANGED, NORMAL, INITIAL, UNKNOWN}
