package com.minonia.mct.sdk.transfer;

/**
 * A file of a remote storage.
 */
public class File extends StorageObject {

    public File(String fullPath) {
        super(fullPath);
    }
}
