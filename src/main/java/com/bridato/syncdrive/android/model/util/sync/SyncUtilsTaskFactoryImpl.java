/*
 * Builds SyncUtilsTask objects for SyncUtilsTaskFactory. Most collaborators are injected once and
 * handed to every task, so all tasks share the same instances. The checker is fetched from its
 * provider per task. The media scanner provider itself is passed on, letting the task resolve the
 * scanner when it needs one. The callback and refreshConfig flag come from each create call.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.minonia.auth.AuthenticationManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/** Builds each SyncUtilsTask from the injected collaborators. */
public class SyncUtilsTaskFactoryImpl implements SyncUtilsTaskFactory {

    /**
     * These plain fields are the same objects in every task this factory creates.
     */
    private final Context context;
    private final Log log;
    private final Provider<SyncServiceChecker> syncServiceCheckerProvider;
    private final PreferencesEndPoint preferencesEndPoint;
    private final ApiConfigUpdater apiConfigUpdater;
    private final ApiConfigManager apiConfigManager;
    private final AuthenticationManager authenticationManager;
    private final SyncState syncState;
    /**
     * Kept as a provider and handed to the task unresolved, so creating a task does not build a
     * scanner.
     */
    private final Provider<LocalMediaScanner> localMediaScannerProvider;

    /**
     * Only stores the dependencies; no checker or scanner is resolved until create.
     */
    @Inject
    public SyncUtilsTaskFactoryImpl(Context context, Log log, Provider<SyncServiceChecker> syncServiceCheckerProvider,
            PreferencesEndPoint preferencesEndPoint, ApiConfigUpdater apiConfigUpdater,
            ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager, SyncState syncState,
            Provider<LocalMediaScanner> localMediaScannerProvider) {
        this.context = context;
        this.log = log;
        this.syncServiceCheckerProvider = syncServiceCheckerProvider;
        this.preferencesEndPoint = preferencesEndPoint;
        this.apiConfigUpdater = apiConfigUpdater;
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.syncState = syncState;
        this.localMediaScannerProvider = localMediaScannerProvider;
    }

    /**
     * Only the callback and the refreshConfig flag differ between tasks built by the same factory.
     */
    @Override
    public SyncUtilsTask create(AbstractGuiCallback<Boolean> callback, boolean refreshConfig) {
        // A fresh checker per task: its cancel and release flags are never reset.
        return new SyncUtilsTask(context, log, syncServiceCheckerProvider.get(), preferencesEndPoint, apiConfigUpdater,
                apiConfigManager, authenticationManager, syncState, callback, localMediaScannerProvider,
                refreshConfig);
    }
}
