package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

/**
 * Where the local file lists look.
 */
public interface FileBrowserFactory {

    /** Folder, under the external storage, of media kept out of the gallery (a ".nomedia" folder). */
    String HIDDEN_MEDIA_PATH = "Media/.hidden";
}
