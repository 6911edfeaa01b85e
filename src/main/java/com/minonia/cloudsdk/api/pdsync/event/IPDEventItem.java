package com.minonia.cloudsdk.api.pdsync.event;

import com.minonia.cloudsdk.api.IPDItem;

/**
 * <p>
 * Event item, as used by {@link IPDEventSyncManager}
 */
public interface IPDEventItem<K extends IPDEventKey> extends IPDItem<K>
{
}
