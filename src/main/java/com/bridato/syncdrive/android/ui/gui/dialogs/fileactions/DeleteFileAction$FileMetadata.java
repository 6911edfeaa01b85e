package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import java.io.Serializable;

/**
 * One selected item of a multi-item delete, as it travels in the arguments bundle: its path and
 * its type ("BROWSE FOLDER" for a folder, null otherwise).
 */
public class DeleteFileAction$FileMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    final String mPath;
    final String mTypeOfItem;

    public DeleteFileAction$FileMetadata(String path, String typeOfItem) {
        this.mPath = path;
        this.mTypeOfItem = typeOfItem;
    }
}
