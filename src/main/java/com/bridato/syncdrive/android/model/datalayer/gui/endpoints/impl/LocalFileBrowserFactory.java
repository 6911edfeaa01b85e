package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

/**
 * Makes browsers of the handset's files; documents are included where withDocuments is set.
 */
public interface LocalFileBrowserFactory {

    LocalFileBrowser create(boolean withDocuments);
}
