package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager$IPDBrowsableCallback;

/**
 * Binds the generic browsable callback to groupspace keys and items.
 */
public interface IPDGroupspaceStorageManager$IPDGroupspaceBrowsableCallback extends IPDBrowsableManager$IPDBrowsableCallback<IPDGroupspaceKey, IPDGroupspaceItem> {
}
