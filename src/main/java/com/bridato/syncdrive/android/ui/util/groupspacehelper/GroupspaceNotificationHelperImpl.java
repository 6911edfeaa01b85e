/*
 * Shows one combined progress notification for all registered items, then replaces it with a
 * completion notice once every item has ended. addProgress registers an item by key and
 * updateProgress replaces an item already known; both then call refreshNotification. On first use
 * refreshNotification builds the custom-layout notification, then sums done and total bytes into a
 * percentage and status text, and checks for completion. Completion clears the items, drops the
 * builder so the next item starts a fresh notification, and posts a notice under the same id whose
 * tap sends a broadcast to ClearNotifsBroadcastReceiver. The map and notification fields are
 * changed under lock.
 */
package com.bridato.syncdrive.android.ui.util.groupspacehelper;

import com.bridato.syncdrive.android.ui.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.listeners.ClearNotifsBroadcastReceiver;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory.NotificationWrapper;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GroupspaceNotificationHelperImpl implements GroupspaceNotificationHelper {

    private final Context context;
    private final Log log;
    private final NotificationUtils notificationUtils;
    private final com.bridato.syncdrive.android.model.util.Converter converter;

    @Inject
    public GroupspaceNotificationHelperImpl(Context context, Log log,
            NotificationUtils notificationUtils,
            com.bridato.syncdrive.android.model.util.Converter converter) {
        this.context = context;
        this.log = log;
        this.notificationUtils = notificationUtils;
        this.converter = converter;
    }

    /**
     * The progress notification and the completion notice share this id, so the notice replaces
     * the progress view.
     */
    private static final int NOTIFICATION_ID = 1000;

    private NotificationCompat.Builder builder;
    private Notification notification;
    private NotificationManager notificationManager;

    /**
     * Keyed by ProgressItem.key; an entry stays until completion clears the whole map.
     */
    private final Map<String, ProgressItem> progressItems = new HashMap<String, ProgressItem>();

    private Object lock = new Object();

    @Override
    public final void addProgress(ProgressItem item) {
        synchronized (lock) {
            // A duplicate key is ignored and returns without a refresh, so the first item
            // registered for that key stays.
            ProgressItem progressItem = progressItems.get(item.key);
            if (progressItem != null) {
                return;
            } else {
                // add
                progressItems.put(item.key, item);
            }
        }

        refreshNotification();
    }

    @Override
    public final void updateProgress(ProgressItem item) {
        synchronized (lock) {
            // An item with an unknown key is dropped, but the notification is still refreshed.
            ProgressItem progressItem = progressItems.get(item.key);
            if (progressItem != null) {

                // update
                if (item.operation == OperationType.END) {
                    progressItem.operation = OperationType.END;
                    progressItems.put(item.key, progressItem);
                } else {
                    progressItems.put(item.key, item);
                }
            }
        }

        refreshNotification();
    }

    private void refreshNotification() {
        synchronized (lock) {
            // A null builder means no progress notification is live, either on the first call or
            // after completion reset it.
            if (builder == null) {
                notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new NotificationCompat.Builder(context);
                String title = context.getString(R.string.groupspace_notification_title);
                builder.setContentTitle(title)
                        .setContentText(context.getString(R.string.groupspace_notification_text))
                        .setSmallIcon(NotificationFactory.getSmallIconRes());
                // Auto-cancel is off so a tap does not dismiss the progress notification before
                // the work completes.
                builder.setAutoCancel(false);
                notification = builder.build();
                RemoteViews contentView = new RemoteViews(context
                        .getPackageName(), R.layout.groupspace_notification);
                contentView.setImageViewResource(R.id.groupspace_notification_icon,
                        NotificationFactory.getDefaultIconRes());
                contentView.setTextColor(R.id.groupspace_notification_detail, notificationUtils
                        .resolveTextColor());
                contentView.setTextColor(R.id.groupspace_notification_status, notificationUtils
                        .resolveTextColor());
                contentView.setTextColor(R.id.groupspace_notification_extra, notificationUtils
                        .resolveTextColor());
                // The maximum is 100, so the values passed later are percentages.
                contentView.setProgressBar(R.id.groupspace_notification_progress_bar, 100, 0, false);
                contentView.setTextViewText(R.id.groupspace_notification_status, "");
                contentView.setTextViewText(R.id.groupspace_notification_detail, "");
                contentView.setViewVisibility(R.id.groupspace_notification_extra, View.INVISIBLE);
                notification.contentView = contentView;
                notificationManager.notify(NOTIFICATION_ID, notification);
            }

            // Progress is posted before the completion check, so the final totals are shown before
            // the completion notice replaces them.
            refreshProgress();
            completeIfDone();

        }
    }

    /**
     * Example: items at 30 of 100 and 20 of 100 bytes sum to 50 of 200, which gives 25 percent.
     * With a total of 0 the bar stays at 0. The int cast truncates, so 99.9 shows as 99. The byte
     * sums are formatted through Converter.toUnitValue for the status text.
     */
    private void refreshProgress() {
        long totalSize = 0l;
        long progressSize = 0l;

        for (Map.Entry<String, ProgressItem> item : progressItems.entrySet()) {
            totalSize += item.getValue().total;
            progressSize += item.getValue().done;
        }

        double progress = 0;
        if (totalSize > 0) {
            progress = ((double) progressSize / totalSize) * 100;
        }

        setProgressValue((int) progress);

        String progressTextValue = com.bridato.syncdrive.android.model.util.Converter
                .toUnitValue(progressSize).toString();
        String totalTextValue = com.bridato.syncdrive.android.model.util.Converter
                .toUnitValue(totalSize).toString();
        String statusText = context.getString(R.string.groupspace_notification_progress,
                progressTextValue, totalTextValue);
        setStatusText(statusText);
        if (notification != null) {
            if (notification.contentView != null) {
                notification.contentView.setTextViewText(R.id.groupspace_notification_detail, "");
            }
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void completeIfDone() {
        // Starts true, so an empty map counts as complete. An update for an unknown key with
        // nothing registered therefore builds the notification and completes it at once.
        boolean complete = true;

        Iterator<Map.Entry<String, ProgressItem>> progressIterators = progressItems.entrySet()
                .iterator();

        while (progressIterators.hasNext()) {
            ProgressItem item = progressIterators.next().getValue();
            if (item.operation != OperationType.END) {
                complete = false;
                break;
            }
        }

        if (builder != null && complete) {

            // clear
            progressItems.clear();

            String content = context.getResources().getString(
                    R.string.groupspace_notification_complete);

            long time = System.currentTimeMillis();
            builder.setAutoCancel(true);
            setProgressValue(100);
            hideProgressBar();
            setStatusText(content);
            hideProgressBar();
            notificationManager.notify(NOTIFICATION_ID, notification);

            // Dropping these makes the next refresh build a new progress notification instead of
            // reusing the finished one.
            notification = null;
            builder = null;

            // The completion notice carries the id in the notifid extra of a broadcast intent.
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
            NotificationFactory.NotificationWrapper wrapper = NotificationFactory.getInstance()
                    .createNotificationWithFlags(context,
                            content,
                            time,
                            0);
            Notification outerNotification = wrapper.getNotification();

            Intent intent = new Intent(context, ClearNotifsBroadcastReceiver.class);
            intent.putExtra("notifid", NOTIFICATION_ID);
            outerNotification.contentIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            wrapper.updateContent(context, content, "", outerNotification.contentIntent);
            outerNotification.tickerText = content;
            notificationManager.notify(NOTIFICATION_ID, outerNotification);
        }
    }

    /**
     * This method, setProgressValue and hideProgressBar only change the stored RemoteViews; a
     * change shows once the notification is next passed to notify.
     */
    private void setStatusText(String text) {
        if (notification != null) {
            if (notification.contentView != null) {
                notification.contentView.setTextViewText(R.id.groupspace_notification_status, text);
                // setTextViewTextSize on RemoteViews needs API 16, so older devices keep the
                // layout's text size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification.contentView.setTextViewTextSize(R.id.groupspace_notification_status,
                            TypedValue.COMPLEX_UNIT_SP, 16f);
                }
            }
        }
    }

    private void setProgressValue(int value) {
        if ((notification != null) && (notification.contentView != null)) {
            notification.contentView.setProgressBar(R.id.groupspace_notification_progress_bar,
                    100, value, false);
        }
    }

    private void hideProgressBar() {
        if (notification != null) {
            if (notification.contentView != null) {
                notification.contentView.setViewVisibility(R.id.groupspace_notification_progress_bar,
                        View.INVISIBLE);
            }
        }
    }
}
