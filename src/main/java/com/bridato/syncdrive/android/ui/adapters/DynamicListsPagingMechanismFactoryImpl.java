/*
 * Builds a DynamicListsPagingMechanism for a list of DescriptionItem rows. It combines the
 * per-list activity, adapter and query with sixteen dependencies injected once into this
 * singleton. The autoRefresh flag goes straight into the mechanism's constructor. The autoReload
 * flag is applied afterwards: the mechanism is built first and then has auto reload disabled if
 * the caller asked for that. Each create call returns a new, independent mechanism.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.adapters.RamDescriptionContainerHandler;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.DataStorage;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class DynamicListsPagingMechanismFactoryImpl implements DynamicListsPagingMechanismFactory {
    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final Storage storage;
    private final AuthenticationStorage authenticationStorage;
    /**
     * Both endpoints are held as Providers and passed on unresolved, so this factory never obtains
     * an endpoint instance itself. Any get() happens inside the mechanism.
     */
    private final Provider<LocalDataEndPoint> localEndPointProvider;
    private final Provider<RemoteDataEndPoint> remoteEndPointProvider;
    private final DataStorage dataStorage;
    private final DeviceProperties deviceProperties;
    private final OfflineModeManager offlineModeManager;
    private final PageCountHelper pageCountHelper;
    private final DialogFactory dialogFactory;
    private final ToastFactory toastFactory;
    private final WarningFactory warningFactory;
    private final BaseActivityUtils baseActivityUtils;
    private final ActivityRuntimeState activityRuntimeState;
    /**
     * In the constructor call this is passed after the query argument rather than with the other
     * injected services, so its place there differs from its place in the field list.
     */
    private final RamDescriptionContainerHandler ramContainerHandler;

    @Inject
    public DynamicListsPagingMechanismFactoryImpl(Log log, ApiConfigManager apiConfigManager, Storage storage,
            AuthenticationStorage authenticationStorage, Provider<LocalDataEndPoint> localEndPointProvider,
            Provider<RemoteDataEndPoint> remoteEndPointProvider, DataStorage dataStorage,
            DeviceProperties deviceProperties, OfflineModeManager offlineModeManager, PageCountHelper pageCountHelper,
            DialogFactory dialogFactory, ToastFactory toastFactory, WarningFactory warningFactory,
            BaseActivityUtils baseActivityUtils, ActivityRuntimeState activityRuntimeState,
            RamDescriptionContainerHandler ramContainerHandler) {
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.storage = storage;
        this.authenticationStorage = authenticationStorage;
        this.localEndPointProvider = localEndPointProvider;
        this.remoteEndPointProvider = remoteEndPointProvider;
        this.dataStorage = dataStorage;
        this.deviceProperties = deviceProperties;
        this.offlineModeManager = offlineModeManager;
        this.pageCountHelper = pageCountHelper;
        this.dialogFactory = dialogFactory;
        this.toastFactory = toastFactory;
        this.warningFactory = warningFactory;
        this.baseActivityUtils = baseActivityUtils;
        this.activityRuntimeState = activityRuntimeState;
        this.ramContainerHandler = ramContainerHandler;
    }

    /**
     * Every call builds a new mechanism and nothing is kept per activity or query. Calling create
     * twice with the same adapter gives two mechanisms over that adapter.
     */
    @Override
    public DynamicListsPagingMechanism create(PagingActivity activity, PagingAdapter<DescriptionItem> adapter,
            ListQueryDto query, boolean autoRefresh, boolean autoReload) {
        // The argument order must match the DynamicListsPagingMechanism constructor: fifteen
        // injected services first, then activity, adapter and query, then ramContainerHandler, and
        // autoRefresh last. Keep this order when adding a parameter.
        DynamicListsPagingMechanism mechanism = new DynamicListsPagingMechanism(log, apiConfigManager, storage,
                authenticationStorage, localEndPointProvider, remoteEndPointProvider, dataStorage, deviceProperties,
                offlineModeManager, pageCountHelper, dialogFactory, toastFactory, warningFactory, baseActivityUtils,
                activityRuntimeState, activity, adapter, query, ramContainerHandler, autoRefresh);
        // Auto reload is only touched when the caller passes false. With true no call is made, so
        // whatever the constructor set stays in place. The false argument is passed to
        // disableAutoReload as given.
        if (!autoReload) {
            mechanism.disableAutoReload(false);
        }
        return mechanism;
    }
}
