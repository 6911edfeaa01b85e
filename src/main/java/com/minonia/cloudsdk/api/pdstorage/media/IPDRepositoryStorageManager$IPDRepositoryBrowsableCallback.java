package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager$IPDBrowsableCallback;

/**
 * Binds the generic browsable callback to repository keys and items.
 */
public interface IPDRepositoryStorageManager$IPDRepositoryBrowsableCallback extends IPDBrowsableManager$IPDBrowsableCallback<IPDRepositoryKey, IPDRepositoryItem> {
}
