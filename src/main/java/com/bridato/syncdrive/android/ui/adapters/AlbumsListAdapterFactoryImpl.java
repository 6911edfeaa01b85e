/*
 * Builds an AlbumsListAdapter for a given paging activity and query type. The context, log,
 * configuration manager, resources helper and paging mechanism factory are injected once into this
 * singleton and handed to every adapter it builds, so only the activity and query type differ
 * between adapters.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlbumsListAdapterFactoryImpl implements AlbumsListAdapterFactory {
    private final Context context;
    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final ResourcesHelper resourcesHelper;
    private final DynamicListsPagingMechanismFactory pagingMechanismFactory;

    @Inject
    public AlbumsListAdapterFactoryImpl(Context context, Log log, ApiConfigManager apiConfigManager,
            ResourcesHelper resourcesHelper, DynamicListsPagingMechanismFactory pagingMechanismFactory) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.resourcesHelper = resourcesHelper;
        this.pagingMechanismFactory = pagingMechanismFactory;
    }

    @Override
    public AlbumsListAdapter create(PagingActivity pagingActivity, String queryType) {
        // Nothing is cached, so two calls with the same activity and query type return two
        // separate adapters.
        return new AlbumsListAdapter(context, log, apiConfigManager, resourcesHelper, pagingMechanismFactory,
                pagingActivity, queryType);
    }
}
