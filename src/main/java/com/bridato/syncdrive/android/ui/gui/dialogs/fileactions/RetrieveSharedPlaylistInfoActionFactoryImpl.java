package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;

import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A shared collection's info is its detail item (a collection detail: item count, size, dates),
 * fetched and shown like any other item's details.
 */
@Singleton
public class RetrieveSharedPlaylistInfoActionFactoryImpl implements RetrieveSharedPlaylistInfoActionFactory {
    private final RetrieveDetailsActionFactory retrieveDetailsActionFactory;

    @Inject
    public RetrieveSharedPlaylistInfoActionFactoryImpl(RetrieveDetailsActionFactory retrieveDetailsActionFactory) {
        this.retrieveDetailsActionFactory = retrieveDetailsActionFactory;
    }

    @Override
    public final FileAction create(Context context) {
        return retrieveDetailsActionFactory.create(context);
    }
}
