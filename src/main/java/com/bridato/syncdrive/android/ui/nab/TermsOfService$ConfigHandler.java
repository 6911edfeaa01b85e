/*
 * Receives the result of the global config download for a TermsOfService screen: message 0 loads
 * the terms URL from the config manager into its web view, message 1 queues the error dialog, and
 * any other code is ignored. Because the activity is held only through a weak reference, a message
 * that arrives after the activity has been collected does nothing.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class TermsOfService$ConfigHandler extends Handler {
    private final WeakReference<TermsOfService> serviceRef;

    TermsOfService$ConfigHandler(TermsOfService service) {
        this.serviceRef = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        TermsOfService service = this.serviceRef.get();
        if (service != null) {
            switch (msg.what) {
                case 0:
                    if (service.mWebView != null && service.mApiConfigManager != null) {
                        service.mWebView.loadUrl(service.mApiConfigManager.getTandcUrl());
                    }
                    break;
                case 1:
                    // While the activity is not finishing, the dialog is built through runOnUiThread,
                    // which runs it at once when already on the UI thread.
                    if (!service.isFinishing()) {
                        service.runOnUiThread(new TermsOfService.ConfigErrorDialogTask(this, service));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
