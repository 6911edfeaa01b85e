package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;

/**
 * <Br> This is the callback you must implement to interact with the SDK asynchronous responses and notifications.
 *
 */
public interface IPDAlbumBrowsableManager$IPDAlbumBrowsableCallback extends IPDBrowsableManager$IPDBrowsableCallback<IPDAlbumKey, IPDAlbumItem> {

}
