package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import javax.inject.Inject;

/**
 * Holds nothing and exposes no operations: DeletePlaylistTask is built directly by its callers.
 */
public class DeletePlaylistTaskFactoryImpl implements DeletePlaylistTaskFactory {

    @Inject
    public DeletePlaylistTaskFactoryImpl() {
    }
}
