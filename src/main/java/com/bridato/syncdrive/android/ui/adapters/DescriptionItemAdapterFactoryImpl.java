/*
 * Builds DescriptionItemAdapter instances for paged list screens. A single injected instance
 * receives, once through its constructor, the collaborators that every adapter needs. Each
 * createAdapter call combines them with the caller's activity, list view, query and row layout
 * resource. Adapters made by one factory therefore share the same helper, cache and manager
 * objects and differ only in the per-call arguments. Visitors are handed over as providers, so the
 * adapter gets its visitor instances from them when it needs them rather than receiving fixed
 * objects here.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.widget.AbsListView;

import com.bridato.syncdrive.android.model.adapters.RamDescriptionContainerHandler;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.util.DescriptionItemHelper;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionGridVisitor;
import com.bridato.syncdrive.android.ui.description.visitor.LocalDescriptionGridVisitor;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadStatusUiUpdater;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.containers.visitors.DescriptionVisitor;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Marked as a singleton so the injector creates it once and every screen receives the same factory
 * with the same dependencies.
 */
@Singleton
public class DescriptionItemAdapterFactoryImpl implements DescriptionItemAdapterFactory {
	private final Context context;

	private final Log log;

	private final ApiConfigManager apiConfigManager;

	private final DeviceProperties deviceProperties;

	private final DynamicListsPagingMechanismFactory dynamicListsPagingMechanismFactory;

	private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;

	private final DownloadDescriptionItemHolder downloadDescriptionItemHolder;

	/**
	 * Two providers share this type and are told apart only by which constructor parameter and
	 * field they occupy. createAdapter passes them on in that same order, so swapping either pair
	 * would still compile and would exchange their roles.
	 */
	private final Provider<DescriptionVisitor> descriptionVisitorProvider;

	private final Provider<DescriptionVisitor> descriptionVisitorAltProvider;

	private final Provider<LocalDescriptionGridVisitor> localDescriptionGridVisitorProvider;

	private final Provider<DescriptionGridVisitor> descriptionGridVisitorProvider;

	private final UploadStatusUiUpdater uploadStatusUiUpdater;

	private final ResourcesHelper resourcesHelper;

	private final BaseActivityUtils baseActivityUtils;

	private final DescriptionItemHelper descriptionItemHelper;

	private final RamDescriptionContainerHandler ramDescriptionContainerHandler;

	private final OfflineAccessManager offlineAccessManager;

	/**
	 * Only stores the injected collaborators and builds no adapter, so creating the factory has no
	 * effect beyond keeping these references.
	 */
	@Inject
    public DescriptionItemAdapterFactoryImpl(Context context, Log log, ApiConfigManager apiConfigManager,
			DeviceProperties deviceProperties,
			DynamicListsPagingMechanismFactory dynamicListsPagingMechanismFactory,
			ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
			DownloadDescriptionItemHolder downloadDescriptionItemHolder,
			Provider<DescriptionVisitor> descriptionVisitorProvider,
			Provider<DescriptionVisitor> descriptionVisitorAltProvider,
			Provider<LocalDescriptionGridVisitor> localDescriptionGridVisitorProvider,
			Provider<DescriptionGridVisitor> descriptionGridVisitorProvider,
			UploadStatusUiUpdater uploadStatusUiUpdater,
			ResourcesHelper resourcesHelper, BaseActivityUtils baseActivityUtils,
			DescriptionItemHelper descriptionItemHelper,
			RamDescriptionContainerHandler ramDescriptionContainerHandler,
			OfflineAccessManager offlineAccessManager) {
		this.context = context;
		this.log = log;
		this.apiConfigManager = apiConfigManager;
		this.deviceProperties = deviceProperties;
		this.dynamicListsPagingMechanismFactory = dynamicListsPagingMechanismFactory;
		this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
		this.downloadDescriptionItemHolder = downloadDescriptionItemHolder;
		this.descriptionVisitorProvider = descriptionVisitorProvider;
		this.descriptionVisitorAltProvider = descriptionVisitorAltProvider;
		this.localDescriptionGridVisitorProvider = localDescriptionGridVisitorProvider;
		this.descriptionGridVisitorProvider = descriptionGridVisitorProvider;
		this.uploadStatusUiUpdater = uploadStatusUiUpdater;
		this.resourcesHelper = resourcesHelper;
		this.baseActivityUtils = baseActivityUtils;
		this.descriptionItemHelper = descriptionItemHelper;
		this.ramDescriptionContainerHandler = ramDescriptionContainerHandler;
		this.offlineAccessManager = offlineAccessManager;
	}

	/**
	 * Each call returns a new adapter and nothing is cached between calls, so two calls for the
	 * same list view produce two independent adapters.
	 */
	@Override
	public final DescriptionItemAdapter createAdapter(PagingActivity activity,
			AbsListView listView, ListQueryDto listQueryDto, boolean flag,
			int rowResId) {
		// The argument order follows DescriptionItemAdapter's constructor, not this class's field
		// order: the RAM container handler comes right after the paging mechanism factory, and the
		// offline access manager comes just before the per-call arguments. Check that constructor
		// when adding or moving a dependency.
		return new DescriptionItemAdapter(context, log, apiConfigManager,
				deviceProperties, dynamicListsPagingMechanismFactory,
				ramDescriptionContainerHandler, thumbnailCacheManagerProvider,
				downloadDescriptionItemHolder, descriptionVisitorProvider,
				descriptionVisitorAltProvider, localDescriptionGridVisitorProvider,
				descriptionGridVisitorProvider, uploadStatusUiUpdater,
				resourcesHelper, baseActivityUtils, descriptionItemHelper,
				offlineAccessManager, activity, listView, listQueryDto,
				true, rowResId);
	}
}
