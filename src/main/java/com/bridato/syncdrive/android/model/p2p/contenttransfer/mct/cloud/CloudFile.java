/*
 * Extends the transfer SDK's File with a cloud file id, name and path; the superclass receives
 * only the full path.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.minonia.mct.sdk.transfer.File;

public class CloudFile extends File {

    private final String filePath;
    private final String fileId;
    private final String fileName;

    public CloudFile(String fullPath, String fileId, String fileName, String filePath, long size) {
        super(fullPath);
        this.fileId = fileId;
        this.fileName = fileName;
        this.filePath = filePath;
    }

}
