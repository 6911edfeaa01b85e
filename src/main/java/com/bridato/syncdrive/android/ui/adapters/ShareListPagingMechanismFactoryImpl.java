/*
 * Builds the cursor paging mechanism for a list of ShareDescriptionItem rows. Thirteen services
 * are injected once into this singleton. On every create call they are passed, together with the
 * per-list activity, adapter, query and autoLoad flag, into a new CursorListPagingMechanism.
 * ShareResourceListPagingMechanismFactoryImpl makes the identical constructor call; only the type
 * argument differs.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.ShareDataEndPointImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.ShareResourceDataEndPointImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.storage.Storage;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class ShareListPagingMechanismFactoryImpl implements ShareListPagingMechanismFactory {
    private final Log log;
    private final Storage storage;
    private final AuthenticationStorage authStorage;
    /**
     * Both the share and the share resource endpoint providers are stored and handed over,
     * although the mechanisms built here are typed to ShareDescriptionItem. Neither provider is
     * resolved in this class.
     */
    private final Provider<ShareDataEndPointImpl> shareDataProvider;
    private final Provider<ShareResourceDataEndPointImpl> shareResourceDataProvider;
    private final ToastFactory toastFactory;
    private final WarningFactory warningFactory;
    private final BaseActivityUtils baseActivityUtils;
    private final ActivityRuntimeState activityRuntimeState;
    private final OfflineModeManager offlineModeManager;
    private final DialogFactory dialogFactory;
    private final PageCountHelper pageCountHelper;
    private final QueryLogicHelper queryLogicHelper;

    /**
     * Only assigns fields, so no dependency is used before create is called.
     */
    @Inject
    public ShareListPagingMechanismFactoryImpl(Log log, Storage storage, AuthenticationStorage authStorage,
            Provider<ShareDataEndPointImpl> shareDataProvider, Provider<ShareResourceDataEndPointImpl> shareResourceDataProvider,
            ToastFactory toastFactory, WarningFactory warningFactory, BaseActivityUtils baseActivityUtils,
            ActivityRuntimeState activityRuntimeState, OfflineModeManager offlineModeManager, DialogFactory dialogFactory,
            PageCountHelper pageCountHelper, QueryLogicHelper queryLogicHelper) {
        this.log = log;
        this.storage = storage;
        this.authStorage = authStorage;
        this.shareDataProvider = shareDataProvider;
        this.shareResourceDataProvider = shareResourceDataProvider;
        this.toastFactory = toastFactory;
        this.warningFactory = warningFactory;
        this.baseActivityUtils = baseActivityUtils;
        this.activityRuntimeState = activityRuntimeState;
        this.offlineModeManager = offlineModeManager;
        this.dialogFactory = dialogFactory;
        this.pageCountHelper = pageCountHelper;
        this.queryLogicHelper = queryLogicHelper;
    }

    /**
     * Every call yields a new mechanism. The adapter passed in must already be typed to
     * ShareDescriptionItem, matching the mechanism's type argument.
     */
    @Override
    public CursorListPagingMechanism<ShareDescriptionItem> create(PagingActivity activity, PagingAdapter<ShareDescriptionItem> adapter,
            ListQueryDto query, boolean autoLoad) {
        // autoLoad comes right after query, and pageCountHelper and queryLogicHelper follow it.
        // The last two therefore sit after the per-list arguments, not with the other injected
        // services. Keep this order when editing the call, because it must match the
        // CursorListPagingMechanism constructor.
        return new CursorListPagingMechanism<ShareDescriptionItem>(log, storage, authStorage, shareDataProvider,
                shareResourceDataProvider, toastFactory, warningFactory, baseActivityUtils, activityRuntimeState,
                offlineModeManager, dialogFactory, activity, adapter, query, autoLoad, pageCountHelper, queryLogicHelper);
    }
}
