/*
 * Wraps a settings request for one folder as a callable so it can run inside a future. The request
 * helper reports its outcome through the listener, not through the returned value.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils.MobileFolder;
import com.bridato.syncdrive.android.model.util.sync.settings.request.ISettingsRequestHelper;

import java.util.concurrent.Callable;

class RequestSettingsCallable implements Callable {

    final SettingsRestoreManager manager;
    final RestoreUtils.MobileFolder folder;
    final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener;
    final ISettingsRequestHelper requestHelper;

    RequestSettingsCallable(final SettingsRestoreManager manager,
            final ISettingsRequestHelper requestHelper,
            final RestoreUtils.MobileFolder folder,
            final com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener) {
        super();
        this.manager = manager;
        this.requestHelper = requestHelper;
        this.folder = folder;
        this.listener = listener;
    }

    @Override
    public Boolean call() {
        // Any result or error reaches the caller through the listener passed along here.
        requestHelper.requestSettings(folder, listener);
        // The value is true in every normal return. An exception from the helper escapes call, and
        // under a FutureTask it surfaces from get as an ExecutionException.
        return Boolean.valueOf(true);
    }
}
