package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;

/**
 * Feeds the outcome of an authentication request into authHelper.
 */
class CloudAuthHelper$1 extends AbstractGuiCallback {
    CloudAuthHelper authHelper;

    @Override
    public final void onSuccess(Object result) {
        authHelper.setAuthenticated(true);
    }

    @Override
    public final boolean onError(Exception exception) {
        // A null exception leaves the state as it was. The error is always reported as handled.
        if (exception != null) {
            authHelper.setAuthenticated(false);
        }
        return true;
    }
}
