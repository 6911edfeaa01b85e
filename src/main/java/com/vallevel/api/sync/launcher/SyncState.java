/*
 * States passed to SyncObserver.onSyncState. DefaultSyncLauncher sends START_SYNC, SUSPENDING,
 * SUSPENDED, END_SYNC and GET_PENDING_COUNT itself. It turns the session's numeric states into
 * values here through SyncTools.getSyncState.
 */
package com.vallevel.api.sync.launcher;

/**
 * States of a sync session.
 */
public enum SyncState {
    INITIALIZING,
    CONNECTING,
    AUTHENTICATING,
    AUTHENTICATED,
    SENDING_NUMBER_OF_CHANGES,
    SENDING_ITEMS,
    RECEIVING_NUMBER_OF_CHANGES,
    RECEIVING_ITEMS,
    START_SYNC,
    END_SYNC,
    SUSPENDING,
    SUSPENDED,
    FINALIZING,
    GET_PENDING_COUNT,
    TOTAL_NUMBER_OF_ITEMS
}
