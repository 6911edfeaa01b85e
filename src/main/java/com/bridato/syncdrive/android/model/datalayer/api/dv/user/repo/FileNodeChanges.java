/*
 * Pairs a file node with its updated form. Both start null and are only stored and returned, with
 * no check that they describe the same file.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;

/**
 * Changes to apply to a remote file node.
 */
public class FileNodeChanges {

    private FileNode fileNode;

    private FileNode updatedFileNode;


    public final FileNode getFileNode() {
        return fileNode;
    }

    public final void setFileNode(FileNode fileNode) {
        this.fileNode = fileNode;
    }

    public final FileNode getUpdatedFileNode() {
        return updatedFileNode;
    }

    public final void setUpdatedFileNode(FileNode updatedFileNode) {
        this.updatedFileNode = updatedFileNode;
    }
}
