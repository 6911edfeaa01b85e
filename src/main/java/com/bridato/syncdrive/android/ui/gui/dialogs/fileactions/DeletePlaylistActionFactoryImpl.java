/*
 * Builds delete-playlist actions from a singleton that keeps the log, remote endpoint and dialog
 * factory injected once. The activity is taken per create call and never stored here, so the
 * long-lived factory holds no screen.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the shared dependencies; each create call builds a new action for one delete flow.
 */
@Singleton
public class DeletePlaylistActionFactoryImpl implements DeletePlaylistActionFactory {
    private final Log log;
    private final RemoteDataEndPoint remoteDataEndPoint;
    private final DialogFactory dialogFactory;

    @Inject
    public DeletePlaylistActionFactoryImpl(Log log, RemoteDataEndPoint remoteDataEndPoint, DialogFactory dialogFactory) {
        this.log = log;
        this.remoteDataEndPoint = remoteDataEndPoint;
        this.dialogFactory = dialogFactory;
    }

    /**
     * Final, so no subclass can change which action is built; every call returns a new action with
     * the shared dependencies and this activity.
     */
    @Override
    public final DeletePlaylistAction create(Activity activity) {
        return new DeletePlaylistAction(log, remoteDataEndPoint, dialogFactory, activity);
    }
}
