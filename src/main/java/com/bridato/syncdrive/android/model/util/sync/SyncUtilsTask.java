/*
 * Runs a background check that decides whether a sync should be offered and hands the Boolean
 * answer to a GUI callback on the UI thread. The shared SyncState is touched at fixed points: the
 * constructor clears its cancelled flag, performSync sets the finished flag to true on entry, and
 * onPostExecute or onCancelled set it back to false. When refreshConfig is set, refresh first
 * downloads or updates the API configuration, and any ModelException ends the task with false.
 * After that a local media scan runs, a recent remind-me-later timestamp returns false, and
 * otherwise the answer comes from SyncServiceChecker, with any exception treated as false.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.auth.AuthenticationManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Provider;

public class SyncUtilsTask extends AsyncTask {
    private final Provider<LocalMediaScanner> localMediaScannerProvider;
    private final AbstractGuiCallback<Boolean> guiCallback;
    private final SyncServiceChecker syncServiceChecker;
    private final PreferencesEndPoint preferencesEndPoint;
    private final ApiConfigUpdater apiConfigUpdater;
    private final ApiConfigManager apiConfigManager;
    private final AuthenticationManager authenticationManager;
    /**
     * Read once from the R.bool.v resource in the constructor, so a task keeps the value it was
     * built with.
     */
    private final boolean resetOnRefresh;
    private final boolean refreshConfig;
    private final SyncState syncState;

    public SyncUtilsTask(Context aContext, Log log,
            SyncServiceChecker syncServiceChecker, PreferencesEndPoint preferencesEndPoint,
            ApiConfigUpdater apiConfigUpdater, ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager,
            SyncState syncState, AbstractGuiCallback<Boolean> callback,
            Provider<LocalMediaScanner> localMediaScannerProvider, boolean refreshConfig) {
        super(log);
        this.syncServiceChecker = syncServiceChecker;
        this.preferencesEndPoint = preferencesEndPoint;
        this.apiConfigUpdater = apiConfigUpdater;
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.syncState = syncState;
        // The cancelled flag is cleared when the task is constructed, not when it is executed, so
        // a new task starts uncancelled even if an earlier one was cancelled.
        this.syncState.setCancelled(false);
        guiCallback = callback;
        this.refreshConfig = refreshConfig;
        Resources resources = aContext.getResources();
        resetOnRefresh = resources.getBoolean(R.bool.v);
        this.localMediaScannerProvider = localMediaScannerProvider;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return performSync();
    }

    @Override
    protected void onPostExecute(Object result) {
        // Every return in performSync is an autoboxed boolean, so the cast and unboxing here never
        // see null; the finished flag is reset before the callback runs.
        syncState.setFinished(false);
        guiCallback.onSuccess((Boolean)result);
    }

    private Boolean performSync() {
        syncState.setFinished(true);
        // A failed refresh skips the media scan and the sync check, and the task reports false.
        if (refreshConfig) {
            try {
                refresh();
            } catch (ModelException e) {
                syncState.setFinished(false);
                return false;
            }
        }
        // The scan runs on every path that gets past the refresh, including the remind-me-later
        // path that then returns false.
        localMediaScannerProvider.get().scan();
        // Math.abs also counts a timestamp in the future as elapsed time. With no stored timestamp
        // the default 0 makes the elapsed time the current epoch time. Example: an interval of
        // 86,400,000 and a timestamp 3,600,000 ms old gives 3,600,000 < 86,400,000, so the task
        // returns false.
        long timeElapsed = Math.abs(System.currentTimeMillis() - preferencesEndPoint
                .getLongOrDefault("remind_me_later_time_stamp", 0L));
        if(timeElapsed < apiConfigManager.getReminderLaterIntervalMs()){
            double remindTime = (double)timeElapsed/(24*60*60*1000);
           return false;
        }
        boolean needSync;
        try {
            // Any exception from the checker is logged and reported as nothing to sync rather than
            // failing the task.
            needSync = syncServiceChecker.hasItemsToSync();
        }catch (Exception e) {
            needSync = false;
            android.util.Log.e("SyncUtilsTask", "Could not check for items to sync", e);

        }
        return needSync;
    }

    @Override
    protected void onCancelled() {
        syncState.setFinished(false);
        super.onCancelled();
    }

    /**
     * Chooses between two paths by whether a sync location URI is stored: without one it fetches
     * carrier details and then requires both an auth token and a URI; with one it refreshes
     * carrier details and pushes the manager's configuration to the updater. Every failure is
     * thrown as a ModelException, which performSync turns into false.
     */
    private void refresh() throws ModelException {
        if (TextUtils.isEmpty(apiConfigManager.getSncLocationUri())) {
            // no location uri yet: download the global config and authenticate
            if (apiConfigUpdater.getCarrierDetails() == null) {
                throw new ModelException("err_illegalargument", "Could not download global config");
            }

            if (resetOnRefresh) {
                // The boolean result of this call is not used here.
                apiConfigManager.hasSingleCarrier();
            }

            boolean authenticated = authenticationManager.getAuthToken() != null;
            // Read again after the download, so this check sees the value as it is now, not the
            // empty one tested at the top.
            String sncUri = apiConfigManager.getSncLocationUri();
            if (!authenticated || TextUtils.isEmpty(sncUri)) {
                throw new ModelException("err_illegalargument", "Initial auth did not succeed or did not return a location.uri");
            }
        } else {
            // update the local config from the global config
            boolean carrierDetailsRetrieved;
            // With a config file present the getCarrierDetails(true) overload is used; otherwise
            // the no-argument form from the first path.
            if (apiConfigUpdater.hasConfigFile()) {
                carrierDetailsRetrieved = apiConfigUpdater.getCarrierDetails(true) != null;
            } else {
                carrierDetailsRetrieved = apiConfigUpdater.getCarrierDetails() != null;
            }
            if (!carrierDetailsRetrieved) {
                throw new ModelException("err_illegalargument", "Global config could not be retrieved");
            }

            if (resetOnRefresh && "default".equals(apiConfigManager.getCarrierOpco())) {
                apiConfigManager.hasSingleCarrier();
            }

            // Read after the optional hasSingleCarrier call, so an opco that is still empty or
            // "default" stops the refresh before any local config is written.
            if (TextUtils.isEmpty(apiConfigManager.getCarrierOpco()) || "default".equals(apiConfigManager.getCarrierOpco())) {
                throw new ModelException("err_illegalargument", "OpCo is null or default, can not refresh local config");
            }

            apiConfigUpdater.updateFromManager(apiConfigManager);
        }
    }
}
