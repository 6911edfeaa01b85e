package com.vallevel.api.sync.launcher;

import java.util.Map;

/**
 * Listener of sync states.
 */
public interface SyncObserver {

    void onSyncState(SyncState state, Map<SyncStateKey, Object> infos);
}
