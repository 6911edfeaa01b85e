package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

/**
 * The repository manager.
 *
 */
public interface  IPDRepositoryBrowsableManager extends IPDBrowsableManager<IPDRepositoryKey, IPDRepositoryItem> {
}
