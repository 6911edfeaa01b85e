package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager$IPDBrowsableCallback;

/**
 * Binds the generic browsable callback to playlist keys and items.
 */
public interface IPDPlaylistStorageManager$IPDPlaylistBrowsableCallback extends IPDBrowsableManager$IPDBrowsableCallback<IPDPlaylistKey, IPDPlaylistItem> {
}
