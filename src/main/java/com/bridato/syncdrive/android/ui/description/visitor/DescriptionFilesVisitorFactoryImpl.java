/*
 * Builds a DescriptionFilesVisitor on each call from services injected once into this singleton
 * plus the per-screen arguments given to create. The log, managers, helpers, resources and feature
 * flag are kept in fields and handed unchanged to every visitor, so all visitors from one factory
 * share them. The paging activity, the two layout types, the adapter and the instrumentation
 * manager come from each call instead.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.content.res.Resources;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.gui.description.GroupDescriptionItemManager;
import com.bridato.syncdrive.android.model.timeline.DateHelper;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.visitor.LocalCacheValidatorFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.bridato.syncdrive.android.ui.util.PlayableUrlHelper;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.auth.AuthenticationManager;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DetailFormatter;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class DescriptionFilesVisitorFactoryImpl implements DescriptionFilesVisitorFactory {
    private final Log log;
    private final GroupDescriptionItemManager groupDescriptionItemManager;
    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    private final LocalCacheValidatorFactory localCacheValidatorFactory;
    private final ApiConfigManager apiConfigManager;
    private final Converter converter;
    private final Resources resources;
    private final ToastFactory toastFactory;
    private final BaseActivityUtils baseActivityUtils;
    private final DateHelper dateHelper;
    private final PlayableUrlHelper playableUrlHelper;
    private final DetailFormatter detailFormatter;
    private final OfflineAccessManager offlineAccessManager;
    /**
     * Bound by the name "chrome_cast_support_feature", so the injector supplies the boolean
     * registered under that name.
     */
    private final boolean chromeCastSupportFeature;
    /**
     * Unlike the other dependencies this field is not final, though nothing here reassigns it
     * after construction.
     */
    private AuthenticationManager authenticationManager;
    private final UsageManager usageManager;

    /**
     * The InstrumentationManager given here is not kept; each visitor receives the one passed to
     * create.
     */
    @Inject
    public DescriptionFilesVisitorFactoryImpl(Log log, GroupDescriptionItemManager groupDescriptionItemManager, ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            LocalCacheValidatorFactory localCacheValidatorFactory, ApiConfigManager apiConfigManager, Converter converter, Resources resources,
            ToastFactory toastFactory, BaseActivityUtils baseActivityUtils, DateHelper dateHelper, PlayableUrlHelper playableUrlHelper,
            InstrumentationManager instrumentationManager, DetailFormatter detailFormatter, OfflineAccessManager offlineAccessManager,
            @Named("chrome_cast_support_feature") boolean chromeCastSupportFeature, AuthenticationManager authenticationManager, UsageManager usageManager) {
        this.log = log;
        this.groupDescriptionItemManager = groupDescriptionItemManager;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.localCacheValidatorFactory = localCacheValidatorFactory;
        this.apiConfigManager = apiConfigManager;
        this.converter = converter;
        this.resources = resources;
        this.toastFactory = toastFactory;
        this.baseActivityUtils = baseActivityUtils;
        this.dateHelper = dateHelper;
        this.playableUrlHelper = playableUrlHelper;
        this.detailFormatter = detailFormatter;
        this.offlineAccessManager = offlineAccessManager;
        this.chromeCastSupportFeature = chromeCastSupportFeature;
        this.authenticationManager = authenticationManager;
        this.usageManager = usageManager;
    }

    /**
     * Every call returns a new visitor and the factory keeps no reference to it; the adapter may
     * hold any AbstractDescriptionItem subtype.
     */
    @Override
    public final DescriptionFilesVisitor create(PagingActivity pagingActivity, int layoutType, int defaultLayoutType, PagingAdapter<? extends AbstractDescriptionItem> pagingAdapter,
            InstrumentationManager instrumentationManager) {
        // Argument order must match the DescriptionFilesVisitor constructor: factory fields first,
        // then pagingActivity, layoutType, defaultLayoutType, pagingAdapter and
        // instrumentationManager, then the remaining fields. Swapping the two layout ints would
        // still compile, since both are int.
        return new DescriptionFilesVisitor(this.log, this.groupDescriptionItemManager, this.thumbnailCacheManagerProvider, this.localCacheValidatorFactory, this.apiConfigManager, this.converter, this.resources, this.toastFactory, this.baseActivityUtils, this.dateHelper, this.playableUrlHelper, pagingActivity, layoutType, defaultLayoutType, pagingAdapter, instrumentationManager, this.detailFormatter, this.offlineAccessManager, this.chromeCastSupportFeature, this.authenticationManager, this.usageManager);
    }
}
