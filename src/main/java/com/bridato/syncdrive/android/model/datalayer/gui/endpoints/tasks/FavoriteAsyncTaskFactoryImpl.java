/*
 * Builds favorite-toggle tasks from collaborators injected once into the factory plus the list,
 * flag and callback given on each call. Each createTask call hands all six values to a new
 * FavoriteAsyncTask, so the tasks share the logger, remote file manager and list cache manager but
 * nothing else.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class FavoriteAsyncTaskFactoryImpl implements FavoriteAsyncTaskFactory {

    private final Log log;
    private final RemoteFileManager remoteFileManager;
    private final ListCacheManager listCacheManager;

    /**
     * The "sync" qualifier picks which RemoteFileManager binding the injector supplies, and every
     * task made here receives that one.
     */
    @Inject
    public FavoriteAsyncTaskFactoryImpl(Log log, @Named("sync") RemoteFileManager remoteFileManager,
            ListCacheManager listCacheManager) {
        this.log = log;
        this.remoteFileManager = remoteFileManager;
        this.listCacheManager = listCacheManager;
    }

    @Override
    public final AsyncTask createTask(List<DescriptionItem> items, boolean favorite, GuiCallback<Object> callback) {
        return new FavoriteAsyncTask(log, remoteFileManager, listCacheManager, items, favorite, callback);
    }
}
