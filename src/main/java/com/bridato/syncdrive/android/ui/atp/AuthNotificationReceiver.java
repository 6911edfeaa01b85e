/*
 * Turns any broadcast it receives into a user notification. It rewrites the intent's action to
 * AUTH_NOTIFICATION_LAUNCH, has NotificationHelper build a notification from that intent, and
 * posts it under the fixed id 197653. Because the id is fixed, a repeat broadcast replaces the
 * earlier notification rather than adding another.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.ui.notifications.NotificationHelper;
import com.minonia.util.Log;

import javax.inject.Inject;

public class AuthNotificationReceiver extends InjectedBroadcastReceiver implements Constants {

    static final String LOG_TAG = AuthNotificationReceiver.class.getSimpleName();

    @Inject
    protected Log mLog;

    @Inject
    NotificationHelper notificationHelper;

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        // The received intent is changed in place and handed to the helper, so the notification is
        // built from an intent carrying this action.
        intent.setAction("com.bridato.syncdrive.intent.action.AUTH_NOTIFICATION_LAUNCH");
        Notification notification = notificationHelper.createNotification(intent);

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                197653, notification);
    }
}
