package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;

/**
 * The playlist manager.
 *
 */
public interface IPDPlaylistBrowsableManager extends IPDBrowsableManager<IPDPlaylistKey, IPDPlaylistItem> {

    /**
     * <br> This is the callback you must implement to interact with the SDK asynchronous responses and notifications.
     *
     */
    public interface IPDPlaylistBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback<IPDPlaylistKey, IPDPlaylistItem> {

    }
}
