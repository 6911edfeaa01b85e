package com.minonia.mct.sdk.transfer;

/**
 * A file or folder of a remote storage, named by its full path.
 */
public abstract class StorageObject {

    private final String fullPath;

    protected StorageObject(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFullPath() {
        return fullPath;
    }
}
