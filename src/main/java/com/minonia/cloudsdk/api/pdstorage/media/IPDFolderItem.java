/*
 * Folder item with a shared flag and an int total count.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public interface IPDFolderItem extends IPDMediaItem<IPDFolderKey> {
    public boolean isShared();
    public int getTotalCount();
}
