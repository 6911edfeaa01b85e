/*
 * Checks the common set's mandatory permissions before background work and, on the first one
 * missing, posts a notification whose tap opens PermissionActivity. The shown flag records whether
 * this instance posted it, and it is volatile so a write on one thread is seen on others. dismiss
 * cancels only what this instance posted, and a check that finds every mandatory permission
 * granted calls dismiss. Every post uses the same notification id, so a repeated post replaces the
 * earlier one instead of adding another.
 */
package com.bridato.syncdrive.android.ui.permission;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.bridato.syncdrive.android.model.permission.IPermissionConstants;
import com.bridato.syncdrive.android.model.permission.IPermissionNotification;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionActivity;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * The notification that asks the user for the permissions background work needs. canNotify
 * answers whether the work may go on; when mandatory permissions are missing it posts the
 * notification (opening the permission screen) and answers false.
 */
@Singleton
public class PermissionNotificationsImpl implements IPermissionNotification {
    static final int NOTIFICATION_ID = 0x7e50;

    private final NotificationManager notificationManager;
    private final IPermissionConstants permissionConstants;
    private volatile boolean shown;

    @Inject
    public PermissionNotificationsImpl(NotificationManager notificationManager,
            @Named("common_permissions") IPermissionConstants permissionConstants) {
        this.notificationManager = notificationManager;
        this.permissionConstants = permissionConstants;
    }

    @Override
    public boolean canNotify(Context context) {
        // Stops at the first permission not granted; an empty mandatory list falls through to
        // dismiss and answers true.
        for (String permission : permissionConstants.getMandatoryPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                show(context);
                return false;
            }
        }
        dismiss();
        return true;
    }

    private void show(Context context) {
        // With notifications turned off for the app, nothing is posted and shown stays false, but
        // canNotify still answers false.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }
        Intent intent = new Intent(context, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code equals the notification id, so with FLAG_UPDATE_CURRENT a repeated post
        // updates the same pending intent instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.permission_dialog_title))
                .setContentText(context.getString(R.string.permission_dialog_message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        Notification notification = NotificationFactory.applySmallIcon(builder).build();
        notificationManager.notify(NOTIFICATION_ID, notification);
        shown = true;
    }

    @Override
    public boolean isNotificationShown(Context context) {
        // Answers from this instance's flag alone and ignores the context, so a notification the
        // user tapped away (auto-cancel) still counts as shown until dismiss runs.
        return shown;
    }

    @Override
    public void dismiss() {
        // When this instance posted nothing the cancel is skipped, so repeated dismiss calls do
        // nothing.
        if (shown) {
            notificationManager.cancel(NOTIFICATION_ID);
            shown = false;
        }
    }
}
