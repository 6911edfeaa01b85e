/*
 * Builds UpdatePlaylistsAlbumsAction objects, one playlist or album at a time. This singleton
 * holds the injected log, toast factory, dialog factory and task factory once and hands them to
 * every action it creates. The activity, group item and isAlbum flag come from each create call.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.UpdatePlaylistsAlbumsTaskFactory;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the shared dependencies; each create call builds a new action for one group.
 */
@Singleton
public class UpdatePlaylistsAlbumsActionFactoryImpl implements UpdatePlaylistsAlbumsActionFactory {
    private final Log log;
    private final ToastFactory toastFactory;
    private final DialogFactory dialogFactory;
    /**
     * Passed on unchanged to each action. The factory itself never starts a task.
     */
    private final UpdatePlaylistsAlbumsTaskFactory taskFactory;

    @Inject
    public UpdatePlaylistsAlbumsActionFactoryImpl(Log log, ToastFactory toastFactory, DialogFactory dialogFactory,
            UpdatePlaylistsAlbumsTaskFactory taskFactory) {
        this.log = log;
        this.toastFactory = toastFactory;
        this.dialogFactory = dialogFactory;
        this.taskFactory = taskFactory;
    }

    @Override
    public final UpdatePlaylistsAlbumsAction create(Activity activity, GroupDescriptionItem groupDescriptionItem, boolean isAlbum) {
        // Each call builds a new action and nothing is cached, so two calls for the same group
        // give two separate actions that share the same four collaborators.
        return new UpdatePlaylistsAlbumsAction(log, toastFactory, dialogFactory, taskFactory, activity, groupDescriptionItem, isAlbum);
    }
}
