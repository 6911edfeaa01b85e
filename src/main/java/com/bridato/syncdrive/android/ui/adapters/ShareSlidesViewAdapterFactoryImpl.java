/*
 * Creates ShareSlidesViewAdapter instances by combining its injected context, log, config manager
 * and description item helper with the per-call activity, summary groups, visitor, key and layout
 * id. As a @Singleton it is shared within its injector scope, and each call returns a new adapter.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.DescriptionItemHelper;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ShareSlidesViewAdapterFactoryImpl implements ShareSlidesViewAdapterFactory {

    private final Context context;

    private final Log log;

    private final ApiConfigManager configManager;

    private final DescriptionItemHelper itemHelper;

    @Inject
    public ShareSlidesViewAdapterFactoryImpl(final Context context, final Log log,
            final ApiConfigManager configManager, final DescriptionItemHelper itemHelper) {
        this.context = context;
        this.log = log;
        this.configManager = configManager;
        this.itemHelper = itemHelper;
    }

    @Override
    public final ShareSlidesViewAdapter createAdapter(final PagingActivity pagingActivity,
            final ResourceSummaryGroup[] summaryGroups, final ShareVisitor shareVisitor, final String shId,
            final int viewId) {
        // shId becomes the adapter's sourceKey and viewId its layout resource id. The protected
        // constructor is reachable because both classes share a package.
        return new ShareSlidesViewAdapter(context, log, configManager, summaryGroups, shareVisitor, shId, itemHelper,
                pagingActivity, viewId);
    }
}
