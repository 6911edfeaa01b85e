package com.minonia.cloudsdk.api.pdsync.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.api.pdsync.IPDSyncPreferences;
import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;

/**
 * The SDK interface MediaSyncManager allows to manipulate the sync of the media profile.
 */
public interface IPDMediaSyncManager extends IPDSyncManager<IPDMediaKey, IPDMediaItem<IPDMediaKey>, IPDSyncPreferences, PDSyncParameter> {

    /**
     * Callback fixed to media keys and media items. It adds no methods of its own.
     */
    public interface IPDMediaSyncCallback
            extends IPDSyncManager.IPDSyncCallback<IPDMediaKey, IPDMediaItem<IPDMediaKey>> {}
}
