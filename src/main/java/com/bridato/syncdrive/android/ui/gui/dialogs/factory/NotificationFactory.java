/*
 * Creates the app's notifications with NotificationCompat. Every instance creator goes through
 * createNotificationWithIcon, except the ticker builder. That method picks the small icon, sets a
 * custom layout with icon, title and a 12-hour time on API 21 and above, then ORs the given flag
 * bits into the built notification. The returned NotificationWrapper keeps the builder, so
 * updateContent can rebuild the notification with new text while keeping those bits. A lazily
 * created shared instance is available through getInstance.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bridato.syncdrive.android.ui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotificationFactory {
    private static NotificationFactory sharedInstance = null;

    protected NotificationFactory() {
    }

    public static NotificationFactory getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NotificationFactory();
        }
        return sharedInstance;
    }

    public static NotificationCompat.Builder applySmallIcon(NotificationCompat.Builder builder) {
        builder.setSmallIcon(getSmallIconRes());
        return builder;
    }

    public static int getDefaultIconRes() {
        return R.drawable.cg;
    }

    /**
     * Lollipop and later get a separate small-icon drawable; older versions reuse the default
     * icon.
     */
    public static int getSmallIconRes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.bG;
        }
        return R.drawable.cg;
    }

    public final NotificationWrapper createOngoingNotification(Context context) {
        // 32 is Notification.FLAG_NO_CLEAR, so this notification stays until it is cancelled in
        // code. It is not auto-cancelled, since only a flags value of exactly 16 sets that.
        return createNotificationWithFlags(context, context.getString(R.string.yq), System.currentTimeMillis(), 32);
    }

    public final NotificationWrapper createSecondaryNotification(Context context) {
        return createNotification(context, context.getString(R.string.vr));
    }

    /**
     * Ticker-only notification. isFinalTicker picks between two strings, and the custom layout is
     * attached only on API 21 and above.
     */
    public final Notification buildTickerNotification(Context context, boolean isFinalTicker) {
        String title = context.getString(isFinalTicker ? R.string.gl : R.string.gc);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(title);
        builder.setWhen(System.currentTimeMillis());
        applySmallIcon(builder);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.bh);
            contentView.setTextViewText(R.id.fz, title);
            builder.setContent(contentView);
        }
        return builder.build();
    }

    public final NotificationWrapper createNotification(Context context, CharSequence contentTitle) {
        // 16 is Notification.FLAG_AUTO_CANCEL, so tapping the notification dismisses it.
        return createNotificationWithFlags(context, contentTitle, System.currentTimeMillis(), 16);
    }

    public final NotificationWrapper createNotificationWithFlags(Context context, CharSequence contentTitle, long when, int flags) {
        return createNotificationWithIcon(context, contentTitle, when, flags, -1);
    }

    /**
     * A negative smallIconId selects the version-dependent default icon; any other value is used
     * as given.
     */
    public final NotificationWrapper createNotificationWithIcon(Context context, CharSequence contentTitle, long when, int flags, int smallIconId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (smallIconId < 0) {
            applySmallIcon(builder);
        } else {
            builder.setSmallIcon(smallIconId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.bh);
            contentView.setImageViewResource(R.id.fA, R.drawable.cg);
            contentView.setTextViewText(R.id.fz, contentTitle);
            // A negative when leaves the time view empty, though setWhen below still receives that
            // value. Otherwise 14:05 prints as 02:05 followed by the locale's afternoon marker.
            if (when > -1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(when);
                contentView.setTextViewText(R.id.fC, new SimpleDateFormat("hh:mm aa").format(calendar.getTime()));
            }
            builder.setContent(contentView);
        }
        // Only an exact 16 sets auto-cancel on the builder. A combined value such as 48 still gets
        // its bits OR-ed in below, without the builder's auto-cancel.
        if (flags == 16) {
            builder.setAutoCancel(true);
        }
        builder.setTicker(contentTitle);
        builder.setContentTitle(contentTitle);
        builder.setWhen(when);
        builder.setLocalOnly(true);
        Notification notification = builder.build();
        // OR-ing after build applies bits that the builder is given no setter for here, such as
        // no-clear.
        notification.flags |= flags;
        return new NotificationWrapper(builder, notification);
    }

    public final NotificationWrapper createTertiaryNotification(Context context) {
        return createNotification(context, context.getString(R.string.fL));
    }

    /**
     * Holds the builder that created the notification, so later updates modify it instead of
     * starting over.
     */
    public static class NotificationWrapper {
        private final NotificationCompat.Builder builder;
        private Notification notification;

        public NotificationWrapper(NotificationCompat.Builder aBuilder, Notification aNotification) {
            this.builder = aBuilder;
            this.notification = aNotification;
        }

        /**
         * Title and text go to the standard fields and, on API 21 and above, to a fresh custom
         * layout. The builder's earlier ticker, icon and when carry over.
         */
        public final void updateContent(Context context, CharSequence contentTitle, CharSequence contentText, PendingIntent resultIntent) {
            this.builder.setContentTitle(contentTitle);
            this.builder.setContentText(contentText);
            this.builder.setContentIntent(resultIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.bh);
                contentView.setTextViewText(R.id.fz, contentTitle);
                contentView.setTextViewText(R.id.fB, contentText);
                this.builder.setContent(contentView);
            }
            // Flag bits that were OR-ed straight into the earlier notification, such as no-clear, are
            // OR-ed into the rebuilt one as well. On API 21 and above the time view is
            // left empty.
            int previousFlags = this.notification.flags;
            this.notification = this.builder.build();
            this.notification.flags |= previousFlags;
        }

        /**
         * Returns the latest build, so callers must fetch it again after updateContent.
         */
        public final Notification getNotification() {
            return this.notification;
        }
    }
}
