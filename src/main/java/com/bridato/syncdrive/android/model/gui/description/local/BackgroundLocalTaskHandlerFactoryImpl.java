/*
 * Builds BackgroundLocalTaskHandler instances for local description requests, giving each one the
 * collaborators the injector supplied once to this singleton. Callers get either a bare handler or
 * one bound to a request-queue listener and model request. The queued-task entry point reuses the
 * bound variant, so both paths produce the same kind of handler. Every field is final and set once
 * in the constructor, so the factory keeps no per-request state between calls.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalDataEndPointImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalFileBrowserFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.minonia.android.transport.requestqueue.OnRequestDoneListener;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Scoped as a singleton, so every handler built by this instance shares the collaborator objects
 * held in its fields instead of getting fresh ones per handler.
 */
@Singleton
public class BackgroundLocalTaskHandlerFactoryImpl implements
        BackgroundLocalTaskHandlerFactory {

    private final LocalDescriptionHelper descriptionHelper;
    private final Log log;
    private final LocalFileBrowserFactory fileBrowserFactory;
    private final LocalDescriptionFactory descriptionFactory;
    private final LocalDetailDescriptionFactory detailDescriptionFactory;
    /**
     * Kept as a Provider and passed through unresolved; this class never calls get(), so when and
     * how often a PlayNowHandler is obtained is decided inside the handler.
     */
    private final Provider<PlayNowHandler> playNowHandlerProvider;
    private final FileFactory fileFactory;
    private final IPermissionNotification permissionNotification;

    @Inject
    public BackgroundLocalTaskHandlerFactoryImpl(final LocalDescriptionHelper descriptionHelper,
                                                 final Log log, final LocalFileBrowserFactory fileBrowserFactory,
                                                 final LocalDescriptionFactory descriptionFactory,
                                                 final LocalDetailDescriptionFactory detailDescriptionFactory,
                                                 final Provider<PlayNowHandler> playNowHandlerProvider,
                                                 final FileFactory fileFactory,
                                                 final IPermissionNotification permissionNotification) {
        this.descriptionHelper = descriptionHelper;
        this.log = log;
        this.fileBrowserFactory = fileBrowserFactory;
        this.descriptionFactory = descriptionFactory;
        this.detailDescriptionFactory = detailDescriptionFactory;
        this.playNowHandlerProvider = playNowHandlerProvider;
        this.fileFactory = fileFactory;
        this.permissionNotification = permissionNotification;
    }

    /**
     * Builds a handler from the shared collaborators alone, with no listener or request attached.
     */
    @Override
    public final BackgroundLocalTaskHandler createHandler() {
        return new BackgroundLocalTaskHandler(descriptionHelper, log, fileBrowserFactory, descriptionFactory,
                detailDescriptionFactory, playNowHandlerProvider, fileFactory, permissionNotification);
    }

    /**
     * Builds a handler tied to one queued model request; listener and request go between the
     * play-now provider and the file factory to follow that constructor's argument order.
     */
    @Override
    public final BackgroundLocalTaskHandler createHandler(final OnRequestDoneListener<DescriptionContainer<DescriptionItem>, LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> listener,
                                                          final RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> request) {
        return new BackgroundLocalTaskHandler(descriptionHelper, log, fileBrowserFactory, descriptionFactory,
                detailDescriptionFactory, playNowHandlerProvider, listener, request, fileFactory, permissionNotification);
    }

    /**
     * Gives the same result as the two-argument createHandler: a new handler on every call, with
     * nothing pooled or reused.
     */
    @Override
    public final BackgroundLocalTaskHandler getQueuedTaskHandler(final OnRequestDoneListener<DescriptionContainer<DescriptionItem>, LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> listener,
                                                                 final RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> request) {
        return createHandler(listener, request);
    }
}
