/*
 * Builds the ongoing notification whose tap opens AtpAuthActivity. A custom RemoteViews layout
 * with the factory's default icon and resolved text colors replaces the notification's standard
 * content view. The caller's intent becomes the PendingIntent that is passed to updateContent and
 * also set as contentIntent.
 */
package com.bridato.syncdrive.android.ui.notifications;

import com.bridato.syncdrive.android.ui.R;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory.NotificationWrapper;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationHelper {
    private final Context context;
    private final NotificationUtils notificationUtils;
    private final Log log;

    @Inject
    public NotificationHelper(Context context, NotificationUtils notificationUtils, Log log) {
        this.context = context;
        this.notificationUtils = notificationUtils;
        this.log = log;
    }

    public final Notification createNotification(Intent intent) {
        NotificationFactory.NotificationWrapper wrapper;
        // The content view is built in full before it replaces the view of the notification made
        // by the factory, so that view is never shown half set up.
        RemoteViews remote = new RemoteViews(this.context.getPackageName(), R.layout.dU);
        NotificationFactory notifFactory = NotificationFactory.getInstance();
        wrapper = notifFactory.createOngoingNotification(this.context);
        remote.setImageViewResource(R.id.oX, NotificationFactory.getDefaultIconRes());
        // Both text views get the same color from NotificationUtils, so titles and body text match
        // the current notification theme.
        remote.setTextColor(R.id.pa, this.notificationUtils.resolveTextColor());
        remote.setTextColor(R.id.oW, this.notificationUtils.resolveTextColor());
        wrapper.getNotification().contentView = remote;
        // setClass changes the caller's Intent object in place and keeps its extras and action, so
        // callers should pass an intent they do not reuse for something else.
        intent.setClass(this.context, AtpAuthActivity.class);
        // With request code 0 every call reuses
        // one pending intent and replaces its extras with this intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        wrapper.updateContent(this.context, this.context.getText(R.string.pD), this.context.getText(R.string.pE), contentIntent);
        // The ticker reuses the title string given to updateContent, so the text scrolled in the
        // status bar matches the title of the notification.
        wrapper.getNotification().tickerText = this.context.getText(R.string.pD);
        wrapper.getNotification().contentIntent = contentIntent;
        return wrapper.getNotification();
    }
}
