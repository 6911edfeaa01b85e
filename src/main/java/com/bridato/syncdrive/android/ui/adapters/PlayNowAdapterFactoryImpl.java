/*
 * Builds PlayNowAdapter instances from dependencies injected once into this singleton.
 * createAdapter adds the per-screen activity and progress notification. It also asks the visitor
 * provider on each call, so every adapter holds whatever visitor the provider returns at that
 * moment rather than one stored here. Each adapter registers a content observer in its
 * constructor, so the caller owns it and must call destroy.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTaskFactory;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.DescriptionItemHelper;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ProgressNotification;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.minonia.containers.visitors.DescriptionVisitor;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class PlayNowAdapterFactoryImpl implements PlayNowAdapterFactory {

    private final ApiConfigManager configManager;
    private final Converter converter;
    private final DynamicListsPagingMechanismFactory pagingFactory;
    private final PlayNowTaskFactory taskFactory;
    private final DescriptionItemHelper itemHelper;
    /**
     * Held as a Provider so that a visitor is obtained for each adapter; that adapter resets the
     * visitor's selection mode on every row bind.
     */
    private final Provider<DescriptionVisitor> visitorProvider;
    private final ErrorListener errorListener;
    private final OfflineAccessManager offlineAccessManager;
    private final Log log;

    /**
     * Only stores the dependencies; no adapter exists until createAdapter is called.
     */
    @Inject
    public PlayNowAdapterFactoryImpl(Log log,
                                    ApiConfigManager configManager,
                                    Converter converter,
                                    DynamicListsPagingMechanismFactory pagingFactory,
                                    PlayNowTaskFactory taskFactory,
                                    DescriptionItemHelper itemHelper,
                                    Provider<DescriptionVisitor> visitorProvider,
                                    ErrorListener errorListener,
                                    OfflineAccessManager offlineAccessManager){
        this.log = log;
        this.configManager = configManager;
        this.converter = converter;
        this.pagingFactory = pagingFactory;
        this.taskFactory = taskFactory;
        this.itemHelper = itemHelper;
        this.visitorProvider = visitorProvider;
        this.errorListener = errorListener;
        this.offlineAccessManager = offlineAccessManager;
    }

    @Override
    public final PlayNowAdapter createAdapter(PagingActivity activity, ProgressNotification progressNotification) {
        // Every call returns a new adapter, so callers that repeat this call hold several
        // observers until each adapter is destroyed.
        return new PlayNowAdapter(activity, log, configManager, converter, pagingFactory,
                taskFactory, itemHelper, visitorProvider.get(), progressNotification, errorListener,
                offlineAccessManager);
    }
}
