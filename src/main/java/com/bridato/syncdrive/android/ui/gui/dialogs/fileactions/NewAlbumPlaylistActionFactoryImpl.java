/*
 * Builds new-album and playlist actions from a singleton that keeps the log, toast factory, dialog
 * factory and playlist task factory injected once. The activity is the only thing taken per call,
 * and the factory never stores it, so it keeps no screen alive.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.NewPlayListTaskFactory;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the shared dependencies; each create call builds a new action.
 */
@Singleton
public class NewAlbumPlaylistActionFactoryImpl implements NewAlbumPlaylistActionFactory {
    private final Log log;
    private final ToastFactory toastFactory;
    private final DialogFactory dialogFactory;
    private final NewPlayListTaskFactory newPlayListTaskFactory;

    @Inject
    public NewAlbumPlaylistActionFactoryImpl(Log log, ToastFactory toastFactory, DialogFactory dialogFactory,
            NewPlayListTaskFactory newPlayListTaskFactory) {
        this.log = log;
        this.toastFactory = toastFactory;
        this.dialogFactory = dialogFactory;
        this.newPlayListTaskFactory = newPlayListTaskFactory;
    }

    /**
     * Each call builds a new action with the shared dependencies and this activity, so state from
     * one creation flow never reaches the next.
     */
    @Override
    public final NewAlbumPlaylistAction create(Activity activity) {
        return new NewAlbumPlaylistAction(log, toastFactory, dialogFactory, newPlayListTaskFactory, activity);
    }
}
