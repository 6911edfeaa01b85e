package com.minonia.cloudsdk.api.pdsync.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager$IPDSyncCallback;

/**
 * Callback fixed to media keys and media items. It adds no methods of its own.
 */
public interface IPDMediaSyncManager$IPDMediaSyncCallback
        extends IPDSyncManager$IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> {}
