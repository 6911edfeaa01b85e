package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bridato.syncdrive.android.ui.R;

/**
 * Keeps the builder so the content can be changed and the notification rebuilt later.
 */
public class NotificationFactory$NotificationWrapper {
    private final NotificationCompat.Builder builder;
    private Notification notification;

    public NotificationFactory$NotificationWrapper(NotificationCompat.Builder aBuilder, Notification aNotification) {
        this.builder = aBuilder;
        this.notification = aNotification;
    }

    public final void updateContent(Context context, CharSequence contentTitle, CharSequence contentText, PendingIntent resultIntent) {
        this.builder.setContentTitle(contentTitle);
        this.builder.setContentText(contentText);
        this.builder.setContentIntent(resultIntent);
        if (Build.VERSION.SDK_INT >= 21) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.bh);
            contentView.setTextViewText(R.id.fz, contentTitle);
            contentView.setTextViewText(R.id.fB, contentText);
            this.builder.setContent(contentView);
        }
        // Rebuilding drops flag bits that were OR-ed straight into the earlier notification, such
        // as no-clear; only builder settings carry over. On API 21 and above the time view is also
        // left empty.
        this.notification = this.builder.build();
    }

    public final Notification getNotification() {
        return this.notification;
    }
}
