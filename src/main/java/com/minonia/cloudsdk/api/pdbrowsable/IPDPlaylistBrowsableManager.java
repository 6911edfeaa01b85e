package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;

/**
 * The playlist manager.
 *
 */
public interface IPDPlaylistBrowsableManager extends IPDBrowsableManager<IPDPlaylistKey, IPDPlaylistItem> {
}
