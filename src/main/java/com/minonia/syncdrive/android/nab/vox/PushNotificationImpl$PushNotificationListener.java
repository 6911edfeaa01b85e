/*
 * Observes push-notification processing for one received notification and reports its outcome to
 * the owning PushNotificationImpl. The constructor registers with the SDK and ignores a failure.
 * When PUSH_NOTIFICATION_PROCESSING arrives, the listener unregisters itself and builds result
 * code 0 for NO_ERROR or 3 otherwise. It then attaches data 0 for an INIT_GCM command or 1 for
 * SYNC and hands the result to finish. Other states are ignored, and nothing is reported while the
 * owner's observer is null.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.pushnotification.PushNotificationCmd;
import com.vallevel.api.pushnotification.PushNotificationException;
import com.vallevel.api.pushnotification.PushNotificationObserver;
import com.vallevel.api.pushnotification.PushNotificationRetCode;
import com.vallevel.api.pushnotification.PushNotificationState;
import com.vallevel.api.pushnotification.PushNotificationStateKey;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.Map;

class PushNotificationImpl$PushNotificationListener implements PushNotificationObserver{

    public PushNotificationImpl$PushNotificationListener(PushNotificationImpl notification) {
        pushNotification = notification;
        try {
            pushNotification.sdkAccess.getPushNotification().registerObserver(this);
        } catch (PushNotificationException e) {
            // registration failure is ignored
        }
    }

    /**
     * Lets the owner detach this listener on release when processing never finished.
     */
    public final void unregister() {
        try {
            pushNotification.sdkAccess.getPushNotification().unregisterObserver(this);
        } catch (PushNotificationException e) {
            // unregistration failure is ignored
        }
    }

    /**
     * Called by the SDK when the push notification state changes.
     */
    @Override
    public final void onStateChanged(PushNotificationState state,
            Map<PushNotificationStateKey, Object> params) {
        new StringBuilder("onPushNotificationState, state = ").append(state);
        if (state == PushNotificationState.PUSH_NOTIFICATION_PROCESSING) {
            try {
                // Unregistering before reporting means this listener handles only one processing
                // state.
                pushNotification.sdkAccess.getPushNotification().unregisterObserver(this);
            } catch (PushNotificationException e) {
                new StringBuilder("Logout, error = ").append(e);
            }

            if (pushNotification.observer != null) {
                // While an observer is set, params is expected to hold both ERROR_CODE and CMD.
                final PushNotificationRetCode error = (PushNotificationRetCode) params.get (PushNotificationStateKey.ERROR_CODE);
                PushNotificationCmd cmd = (PushNotificationCmd) params.get(PushNotificationStateKey.CMD);

                OperationResult result = new OperationResult();
                if (error.equals(PushNotificationRetCode.NO_ERROR)) {
                    result.setResultCode(0);
                } else {
                    new StringBuilder("Logout, error = ").append(error);

                    result.setResultCode(3);
                }

                switch (cmd) {
                case INIT_GCM:
                    result.setData(Integer.valueOf(0));
                    break;

                case SYNC:
                    result.setData(Integer.valueOf(1));
                    break;

                // Other commands leave the result data unset.
                default:
                    break;
                }
                pushNotification.finish(result);
            }
        }
    }

    final PushNotificationImpl pushNotification;
}
