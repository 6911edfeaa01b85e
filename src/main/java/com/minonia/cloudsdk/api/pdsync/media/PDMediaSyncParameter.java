/*
 * Carries the folder key for a media sync on top of the base sync parameters; the constructor
 * stores it through the setter, and null is stored as given.
 */
package com.minonia.cloudsdk.api.pdsync.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdsync.PDSyncParameter;

public class PDMediaSyncParameter extends PDSyncParameter {

    IPDFolderKey mKeyFolder;
    
    public PDMediaSyncParameter(IPDFolderKey keyFolder) {
        super();
        setFolderKey(keyFolder);
    }

    public IPDFolderKey getFolderKey() {
        return mKeyFolder;
    }

    public void setFolderKey(IPDFolderKey keyFolder) {
        this.mKeyFolder = keyFolder;
    }
}
