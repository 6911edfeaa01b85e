package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager$IPDBrowsableCallback;

/**
 * Binds the browsable callback generics to album keys and album items.
 */
public interface IPDAlbumStorageManager$IPDAlbumBrowsableCallback
        extends IPDBrowsableManager$IPDBrowsableCallback<IPDAlbumKey, IPDAlbumItem> {
}
