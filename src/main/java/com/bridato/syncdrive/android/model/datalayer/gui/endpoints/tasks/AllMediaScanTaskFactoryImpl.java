/*
 * Builds AllMediaScanTask instances from injected configuration, search, description and
 * local-item helpers, adding the callback and backup folder given on each call.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.util.sync.LocalDescriptionItemsUtils;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Keeps nothing but its injected dependencies, so one instance can make any number of tasks.
 */
public class AllMediaScanTaskFactoryImpl implements AllMediaScanTaskFactory {

    private final Log log;
    private final ApiConfigManager configManager;
    private final Provider<SearchManager> searchManagerProvider;
    private final RemoteDescriptionFactory remoteDescriptionFactory;
    private final LocalDescriptionItemsUtils localDescriptionItemsUtils;

    /**
     * The search managers come from the provider bound under the name "sync"; the provider itself,
     * not one manager, goes to each task, leaving it to the task when to obtain one.
     */
    @Inject
    public AllMediaScanTaskFactoryImpl(Log log, ApiConfigManager configManager, @Named("sync") Provider<SearchManager> searchManagerProvider,
            RemoteDescriptionFactory remoteDescriptionFactory, LocalDescriptionItemsUtils localDescriptionItemsUtils) {
        this.log = log;
        this.configManager = configManager;
        this.searchManagerProvider = searchManagerProvider;
        this.remoteDescriptionFactory = remoteDescriptionFactory;
        this.localDescriptionItemsUtils = localDescriptionItemsUtils;
    }

    @Override
    public final AllMediaScanTask create(GuiCallback<MediaRestoreScanState> callback, RestoreUtils.MobileFolder folder) {
        // A new task per call; the helpers are shared by every task this factory makes, while
        // callback and folder belong to this task alone.
        return new AllMediaScanTask(log, configManager, searchManagerProvider, remoteDescriptionFactory,
                localDescriptionItemsUtils, callback, folder);
    }
}
