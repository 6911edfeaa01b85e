/*
 * Folder key that can report whether it is the root.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public interface IPDFolderKey extends IPDMediaKey {
    boolean isRoot();
}
