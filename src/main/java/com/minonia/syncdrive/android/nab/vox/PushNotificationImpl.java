/*
 * Wraps the SDK push-notification call as an asynchronous operation. sendNotification stores the
 * callback in the observer field it inherits, then creates a listener that registers itself, and
 * only then passes the bundle to the SDK. The outcome returns through that listener. release also
 * unregisters a listener that is still waiting.
 */
package com.minonia.syncdrive.android.nab.vox;

import android.content.Context;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.vallevel.api.pushnotification.PushNotificationException;
import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.api.PushNotificationApi;
import com.minonia.util.Log;

public class PushNotificationImpl extends BSDKAccessImpl implements PushNotificationApi, SdkAccess$SdkListener {

    static final String TAG = PushNotificationImpl.class.getSimpleName();

    private PushNotificationImpl$PushNotificationListener listener;

    public PushNotificationImpl(Context context, Log log, SdkAccess sdkAccess) {
        super(context, log, sdkAccess);
    }

    @Override
    public final void release() {
        // The inherited release runs before the listener is detached.
        super.release();
        if (this.listener != null) {
            this.listener.unregister();
            this.listener = null;
        }
    }

    @Override
    public final void sendNotification(Bundle bundle, IOperationObserver callback) throws NabException {
        try {
            this.observer = callback;
            this.listener = new PushNotificationImpl$PushNotificationListener(this);
            sdkAccess.getPushNotification().onPushNotificationReceived(bundle);
        } catch (PushNotificationException e) {
            // On failure the observer is cleared so no callback stays pending, and the SDK
            // exception is wrapped in NabException.
            this.observer = null;
            throw new NabException(e);
        }
    }

}
