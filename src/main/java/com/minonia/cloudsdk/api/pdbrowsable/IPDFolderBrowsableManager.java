package com.minonia.cloudsdk.api.pdbrowsable;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;

/**
 * The folder manager.
 * 
 */
public interface IPDFolderBrowsableManager extends IPDBrowsableManager<IPDFolderKey, IPDFolderItem> {
}
