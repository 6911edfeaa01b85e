/*
 * Builds favorite actions from a singleton that keeps the log, toast factory, favorite task
 * factory and dialog factory injected once. The activity, the items and the favorite flag come
 * with each create call and are never stored in the factory. One factory can therefore serve any
 * screen and any selection at the same time.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.FavoriteAsyncTaskFactory;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the shared dependencies; each create call builds a new action for the given items.
 */
@Singleton
public class FavoriteFileActionFactoryImpl implements FavoriteFileActionFactory {
    private final Log log;
    private final ToastFactory toastFactory;
    private final FavoriteAsyncTaskFactory favoriteAsyncTaskFactory;
    private final DialogFactory dialogFactory;

    @Inject
    public FavoriteFileActionFactoryImpl(Log log, ToastFactory toastFactory,
            FavoriteAsyncTaskFactory favoriteAsyncTaskFactory, DialogFactory dialogFactory) {
        this.log = log;
        this.toastFactory = toastFactory;
        this.favoriteAsyncTaskFactory = favoriteAsyncTaskFactory;
        this.dialogFactory = dialogFactory;
    }

    /**
     * Hands the dependencies and the call's own activity, list and flag straight to a new action;
     * nothing from earlier calls is carried over.
     */
    @Override
    public final FavoriteFileAction create(Activity activity, List<DescriptionItem> items, boolean favorite) {
        return new FavoriteFileAction(log, toastFactory, favoriteAsyncTaskFactory, dialogFactory, activity, items, favorite);
    }
}
