package com.bridato.syncdrive.android.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.minonia.containers.DescriptionContainer;
import com.minonia.util.Log;

class DynamicListsPagingMechanism$1 extends AbstractListGuiCallback {
    final DynamicListsPagingMechanism owner;
    protected Runnable notifyRunnable = new DynamicListsPagingMechanism$1$1(this);

    DynamicListsPagingMechanism$1(DynamicListsPagingMechanism pThis, Log logger) {
        super(logger);
        this.owner = pThis;
    }

    /**
     * Marks the request finished before posting. Without an activity the result is dropped.
     */
    @Override
    public final void onSuccess(Object result) {
        DescriptionContainer container = (DescriptionContainer) result;
        this.owner.requestTracker.onRequestFinished();
        Activity context = this.owner.getActivity();
        if (context != null) {
            context.runOnUiThread(new DynamicListsPagingMechanism$1$2(this, container));
        }
    }

    @Override
    public final void onError(Exception ex) {
        (new Object[1])[0] = ex;
        // In quiet offline mode, errors that isOfflineError accepts are not shown.
        boolean ignoredByOfflineFolders = this.owner.offlineModeManager.isQuietOfflineMode()
                && DynamicListsPagingMechanism.isOfflineError(ex, this.owner.queryDto);
        this.owner.resultReceived = true;
        // Captured before the request is marked finished and before the base handler runs.
        boolean bWasCanceled = isCancelled();
        this.owner.requestTracker.onRequestFinished();
        if (this.owner.pagingAdapter != null) {
            this.owner.pagingAdapter.onLoadError(ex, false);
        }
        if (this.owner.pagingActivity != null) {
            this.owner.pagingActivity.setLoading(false);
        }
        if (this.owner.autoRefresh) {
            this.owner.dialogFactory.dismissDialogOnUiThread(this.owner.getActivity(), this.owner.progressDialog);
        }
        if (ex != null) {
            String msg = ex.getMessage();
            if (!TextUtils.isEmpty(msg)) {
                (new Object[1])[0] = msg;
            }
        }
        super.onError(ex);
        // Login failures are never shown. Local mode errors go to handleLocalError. Remote ones
        // are shown unless the request was cancelled or the error was suppressed offline.
        if (!this.ready) {
            boolean cantLogin = ex != null
                    && (ex instanceof ModelException)
                    && "err_cannot_login".equals(((ModelException) ex).getCode());
            if (!cantLogin) {
                if (2 == this.owner.queryDto.getMode()) {
                    this.owner.handleLocalError();
                } else if (!bWasCanceled && !ignoredByOfflineFolders) {
                    this.owner.showError(ex);
                }
            }
        }
    }
}
