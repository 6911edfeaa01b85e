package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncCallback;

/**
 * Callback interface for synchronization.
 */
public interface IPDEventSyncManager$IPDEventSyncCallback extends IPDSyncManager$IPDSyncCallback<IPDEventKey, IPDEventItem<IPDEventKey>>
{
}
