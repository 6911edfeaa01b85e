/*
 * Builds list adapters for the resources of a share, each one a CursorDescriptionItemAdapter typed
 * to ShareResourceDescriptionItem. The adapter gets a ShareResourceListPagingMechanismFactory,
 * whose create calls yield paging mechanisms for that same item type, so the adapter's rows and
 * its paging share one item type. The thumbnail cache provider, visitor provider and query helper
 * go along with it, and only the activity, list view, query and display options vary per call.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.widget.AbsListView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * One shared instance holds the injected dependencies; every createAdapter call builds a new
 * adapter from them.
 */
@Singleton
public class ShareResourceDescriptionItemAdapterFactoryImpl implements ShareResourceDescriptionItemAdapterFactory {
    private final Context context;

    private final Log log;

    private final ApiConfigManager configManager;

    private final DeviceProperties deviceProperties;

    /**
     * Typed to the share-resource paging factory rather than the generic
     * CursorListPagingMechanismFactory. Only a factory producing ShareResourceDescriptionItem
     * mechanisms fits here.
     */
    private final ShareResourceListPagingMechanismFactory pagingMechanismFactory;

    /**
     * Handed to each adapter as the provider object itself. This factory never asks it for a cache
     * manager.
     */
    private final ThumbnailCacheManagerProvider thumbnailCacheProvider;

    private final Provider<ShareVisitor> visitorProvider;

    private final ResourcesHelper resourcesHelper;

    private final BaseActivityUtils activityUtils;

    private final QueryLogicHelper queryLogicHelper;

    @Inject
    public ShareResourceDescriptionItemAdapterFactoryImpl(
                        final Context context,
                        final Log log,
                        final ApiConfigManager configManager,
                        final DeviceProperties deviceProperties,
                        final ShareResourceListPagingMechanismFactory pagingMechanismFactory,
                        final ThumbnailCacheManagerProvider thumbnailCacheProvider,
                        final Provider<ShareVisitor> visitorProvider,
                        final ResourcesHelper resourcesHelper,
                        final BaseActivityUtils activityUtils,
                        final QueryLogicHelper queryLogicHelper) {
        this.context = context;
        this.log = log;
        this.configManager = configManager;
        this.deviceProperties = deviceProperties;
        this.pagingMechanismFactory = pagingMechanismFactory;
        this.thumbnailCacheProvider = thumbnailCacheProvider;
        this.visitorProvider = visitorProvider;
        this.resourcesHelper = resourcesHelper;
        this.activityUtils = activityUtils;
        this.queryLogicHelper = queryLogicHelper;
    }

    /**
     * The method is final, so a subclass cannot change how adapters are built. No argument is
     * checked: nulls reach the adapter constructor unchanged. In that call activityUtils comes
     * third and queryLogicHelper sits between dto and isFramed, unlike the field order, so keep
     * that order when adding parameters.
     */
    @Override
    public final CursorDescriptionItemAdapter<ShareResourceDescriptionItem> createAdapter(final PagingActivity pagingActivity,
            final AbsListView list, final ListQueryDto dto, final boolean isFramed, final int viewType) {
        // The visitor is passed as a Provider rather than an instance, so the adapter obtains
        // visitors itself. The item type is fixed to ShareResourceDescriptionItem.
        return new CursorDescriptionItemAdapter<ShareResourceDescriptionItem>(context, log, activityUtils, configManager,
                    deviceProperties, pagingMechanismFactory, thumbnailCacheProvider, visitorProvider, resourcesHelper,
                    pagingActivity, list, dto, queryLogicHelper, isFramed, viewType);
    }

}
