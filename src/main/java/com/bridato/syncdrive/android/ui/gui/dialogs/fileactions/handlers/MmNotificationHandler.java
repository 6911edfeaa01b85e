/*
 * Drives one ongoing restore progress notification posted under id 2, and mirrors each update to
 * TransferStatusActivityUtils. createRestoreNotification builds that notification once and caches
 * it in a static field, so every instance shares it along with the static title, percent, progress
 * and status values. updateProgress throttles changes, stores the new values into those statics,
 * rebuilds the custom RemoteViews from them and reposts. showTicker removes the progress
 * notification and posts a separate one whose content intent is a broadcast to
 * ClearNotifsBroadcastReceiver.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.listeners.ClearNotifsBroadcastReceiver;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.minonia.util.Log;

import javax.inject.Singleton;

@Singleton
public class MmNotificationHandler implements Constants {
    /**
     * Shared by all instances and null until createRestoreNotification runs; while it is null,
     * updates change no notification.
     */
    private static Notification cachedNotification;
    private static String currentItemName;
    /**
     * Last values pushed into the layout; buildRemoteViews reads them so that a rebuilt view keeps
     * the current state.
     */
    private static int progress;
    private static String percentText;
    private static String statusText;

    private String lastMessage;
    /**
     * Time in ms of the last applied update, used to throttle updateProgress to about one change
     * per second.
     */
    private long lastUpdateTime;

    private final Log log;
    private final Context context;
    private final NotificationUtils notificationUtils;
    private final TransferStatusActivityUtils transferStatusUtils;
    private final NotificationManager notificationManager;
    /**
     * Read once from PackageSignatureHelper.getSignature() and sent with the restore intent as the
     * cert_bytes extra.
     */
    private final byte[] certBytes;
    private final PackageNameHelper packageNameHelper;

    public MmNotificationHandler(NotificationUtils notificationUtils,
            TransferStatusActivityUtils transferStatusActivityUtils, Log log, Context context,
            PackageSignatureHelper packageSignatureHelper,
            PackageNameHelper packageNameHelper) {
        this.log = log;
        this.notificationUtils = notificationUtils;
        this.context = context;
        this.transferStatusUtils = transferStatusActivityUtils;
        notificationManager = (NotificationManager) this.context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        certBytes = packageSignatureHelper.getSignature();
        this.packageNameHelper = packageNameHelper;
    }

    public final void createRestoreNotification() {
        // Only the first call builds; later calls leave the cached notification and its stored
        // values as they are.
        if (cachedNotification == null) {
            boolean forRestore = true;
            Notification nw = NotificationFactory.getInstance()
                    .buildTickerNotification(context, forRestore);

            String StatusActivityIntentName = packageNameHelper.
                    getPackageNameWithSuffix(".intent.action.RESTORE_CANCELLATION");

            // setPackage limits the intent to this app's own package; CLEAR_TOP reuses an existing
            // instance of the target activity.
            Intent in = new Intent(StatusActivityIntentName);
            in.setPackage(context.getPackageName());
            in.putExtra("cert_bytes", certBytes);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
            // replaces its extras; FLAG_IMMUTABLE stops the receiving side from changing it.
            PendingIntent i = PendingIntent.getActivity(context, 0, in,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Reset before buildRemoteViews reads them, so the new notification doesn't show an
            // earlier run's percent or status.
            progress = 0;
            percentText = null;
            statusText = null;

            nw.contentView = buildRemoteViews();
            nw.contentIntent = i;
            // FLAG_NO_CLEAR keeps the notification from being removed when the user clears all
            // notifications.
            nw.flags = Notification.FLAG_NO_CLEAR;

            cachedNotification = nw;
        }
    }

    /**
     * Builds a fresh layout from the static fields, with a determinate bar whose maximum is 100.
     * The status view is made visible only when the show_notification_status resource is true;
     * otherwise it keeps the layout's own visibility.
     */
    private RemoteViews buildRemoteViews() {
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.notification_progress);

        contentView.setImageViewResource(R.id.notification_icon, NotificationFactory.getDefaultIconRes());
        contentView.setTextColor(R.id.notification_percent, notificationUtils.resolveTextColor());
        contentView.setTextColor(R.id.notification_title, notificationUtils.resolveTextColor());
        contentView.setTextColor(R.id.notification_status, notificationUtils.resolveTextColor());
        contentView.setProgressBar(R.id.notification_progress_bar, 100, progress, false);
        contentView.setTextViewText(R.id.notification_title, currentItemName);
        contentView.setTextViewText(R.id.notification_percent, percentText);
        contentView.setTextViewText(R.id.notification_status, statusText);
        if (context.getResources().getBoolean(R.bool.show_notification_status)) {
            contentView.setViewVisibility(R.id.notification_status, View.VISIBLE);
        }
        return contentView;
    }

    /**
     * The status is stored only when a view exists, so the static value and the posted view stay
     * in step.
     */
    private static void setStatusText(String status) {
        if (cachedNotification != null && cachedNotification.contentView != null) {
            cachedNotification.contentView.setTextViewText(R.id.notification_status, status);
            statusText = status;
        }
    }

    public final synchronized void cancelNotification() {
        // Removes only the id-2 progress notification; the ticker posted by showTicker uses
        // another id.
        notificationManager.cancel(2);
    }

    /**
     * A null status counts as paused and blanks the status line. An update applies when progress
     * is 0 or at least 99, when 1000 ms have passed since the last applied one, or when paused.
     * Otherwise the call is dropped, including the forward to TransferStatusActivityUtils.
     * Example: with the last update at t=5000, 40% at 5600 is skipped and 41% at 6000 applies.
     */
    public final void updateProgress(int progress, String fileName, String status) {
        boolean isPaused = status == null;
        long time = System.currentTimeMillis();
        if (progress == 0 || progress >= 99 || time >= lastUpdateTime + 1000 || isPaused) {
            lastUpdateTime = time;
            Object[] logArgs = {progress, fileName};
            // This local hides the static field of the same name, which is why the assignment
            // below goes through the class name.
            String percentText = progress + "%";
            if (cachedNotification != null && cachedNotification.contentView != null) {
                cachedNotification.contentView.setTextViewText(R.id.notification_percent, percentText);
                MmNotificationHandler.percentText = percentText;
            }
            if (cachedNotification != null && cachedNotification.contentView != null) {
                cachedNotification.contentView.setTextViewText(R.id.notification_title, fileName);
                currentItemName = fileName;
            }
            if (isPaused) {
                setStatusText("");
            } else {
                setStatusText(status);
            }
            if (cachedNotification != null && cachedNotification.contentView != null) {
                cachedNotification.contentView.setProgressBar(R.id.notification_progress_bar, 100,
                        progress, false);
                MmNotificationHandler.progress = progress;
            }
            if (cachedNotification != null) {
                // The setters above edit the old view, which is then replaced by a fresh one built
                // from the statics; what gets posted is therefore exactly what buildRemoteViews
                // produces.
                cachedNotification.contentView = buildRemoteViews();
                notificationManager.notify(2, cachedNotification);
            }
            // Forwarded even when no notification is cached, so the status screen still gets the
            // update.
            transferStatusUtils.updateProgress(progress, fileName, status);
        }
    }

    /**
     * Builds a new notification from the ticker, with lastMessage as its content text. Its content
     * intent broadcasts to ClearNotifsBroadcastReceiver, carrying the same id it is posted under
     * as notifid. FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 4096.
     */
    public final void showTicker(String ticker) {
        Object[] logArgs = {ticker};
        long t = System.currentTimeMillis();

        NotificationFactory notificationFactory = NotificationFactory.getInstance();

        NotificationFactory.NotificationWrapper wrappendNotif;
        wrappendNotif = notificationFactory.createNotification(
                context, ticker);
        Notification n = wrappendNotif.getNotification();
        Intent notificationIntent = new Intent(context, ClearNotifsBroadcastReceiver.class);
        notificationIntent.putExtra("notifid", 144426);
        n.contentIntent =
                PendingIntent.getBroadcast(context, 4096,
                        notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        wrappendNotif.updateContent(context, ticker, lastMessage, n.contentIntent);
        n.tickerText = ticker;

        // The progress notification is removed first, so only the ticker remains visible.
        notificationManager.cancel(2);

        notificationManager
                .notify(144426, n);

        // The status screen is set to 100 with the ticker as the item name and a null status, then
        // given the ticker as its message.
        transferStatusUtils.updateProgress(100, ticker, null);
        transferStatusUtils.showCustomMessage(ticker, "");
    }
}
