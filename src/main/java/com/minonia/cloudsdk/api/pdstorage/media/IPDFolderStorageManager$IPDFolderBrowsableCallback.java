package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager$IPDBrowsableCallback;

/**
 * Binds the browsable callback generics to folder keys and folder items. It adds no methods.
 */
public interface IPDFolderStorageManager$IPDFolderBrowsableCallback
        extends IPDBrowsableManager$IPDBrowsableCallback<IPDFolderKey, IPDFolderItem> {
}
