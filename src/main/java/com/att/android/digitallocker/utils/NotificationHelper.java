/*
 * Posts and cancels the app's status-bar notifications through the system NotificationManager.
 * Each kind of notice uses its own fixed ID, so posting it again replaces the earlier one and the
 * clear methods can cancel it by that ID. Upload progress goes through a held
 * UploadProgressNotification: displayBeginUploadNotification creates it,
 * displayUploadProgressNotification updates it only while it exists and only when the whole
 * percentage rises, and displayUploadCompleteNotification finishes it, creating one first if
 * needed. The items-available and pending-Wi-Fi notices depend on a user preference that defaults
 * to on, while the session, error, connection and airplane-mode notices are always posted. The
 * three progress methods are synchronized so their shared fields change together.
 */
package com.att.android.digitallocker.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.MainActivity;
import com.att.android.digitallocker.activities.ManualUploadActivity;
import com.att.android.digitallocker.activities.SignInActivity;

import java.util.ArrayList;

public class NotificationHelper {

    /**
     * The application context taken in the constructor, so a helper kept across screens does not
     * hold on to the Activity that created it.
     */
    Context context;
    /**
     * Current progress notification, null until an upload begins or completes; shared by the
     * synchronized progress methods and read by clearUploadProgressNotification.
     */
    UploadProgressNotification uploadProgressNotification = null;
    /**
     * Highest whole percentage already shown, reset to 0 on each begin; used to skip updates that
     * would not change the displayed number.
     */
    long lastProgressPercentage = 0;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Replaces any earlier held notification with a fresh one and resets the percentage floor, so
     * the first progress call above 0% is shown.
     */
    public synchronized void displayBeginUploadNotification() {
        uploadProgressNotification = new UploadProgressNotification(context);
        uploadProgressNotification.notify(context);
        lastProgressPercentage = 0;
    }

    public synchronized void displayUploadProgressNotification(int uploadsAttempted, int items, long totalBytesSent, long totalBytesToSend) {
        if (uploadProgressNotification != null) {
            // Whole percentage computed in long arithmetic so 100 times the byte count does not
            // overflow int; e.g. 1,500,000 of 4,000,000 bytes gives 150,000,000 / 4,000,000 = 37.
            long currentProgressPercentage = (100 * totalBytesSent) / totalBytesToSend;

            // Only a rise repaints the notification, so the many byte-level callbacks inside one
            // percent cost nothing; e.g. once 37 is shown, another 37 is skipped and 38 updates.
            if (currentProgressPercentage > lastProgressPercentage) {
                lastProgressPercentage = currentProgressPercentage;
                uploadProgressNotification.updateProgress(context, uploadsAttempted, items, (int) totalBytesSent, (int) totalBytesToSend);
            }
        }
    }

    /**
     * Finishes the progress notification with the attempted and completed counts; if no upload was
     * begun through this helper, a new notification object is created so completion can still be
     * shown.
     */
    public synchronized void displayUploadCompleteNotification(int uploadsAttempted, int uploadsCompleted) {
        if (uploadProgressNotification == null) {
            uploadProgressNotification = new UploadProgressNotification(context);
        }

        uploadProgressNotification.complete(context, uploadsAttempted, uploadsCompleted);
    }

    /**
     * Posts the count of candidate URIs, 0 when the list is null; tapping the notice opens
     * ManualUploadActivity with that list under the "URIS" extra.
     */
    public void displayMediaAvailableNotification(ArrayList<Uri> candidateUploadUris) {
        // displays a message unless the user turns off the display setting
        int itemsAvailableCount = 0;
        if (null != candidateUploadUris) {
            itemsAvailableCount = candidateUploadUris.size();
        }

        if (allowDisplayImagesAvailableNotification()) {

            String tickerText = context.getResources().getString(R.string.app_name_long);
            String contentTitle = context.getResources().getString(R.string.app_name_long);
            String contentText = context.getResources().getString(R.string.n_items_available_for_upload, Integer.valueOf(itemsAvailableCount));

            Intent notificationIntent = new Intent(context, ManualUploadActivity.class);

            // The list travels with the intent so the manual upload screen receives the same
            // candidates counted here; it may be null.
            notificationIntent.putParcelableArrayListExtra("URIS", candidateUploadUris);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
            // re-posting delivers the latest URI list rather than the one from the first post.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final Notification notification = new Notification(R.drawable.icon,
                    tickerText, System.currentTimeMillis());
            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
            // The count is also set as the notification number shown with the icon.
            notification.number = itemsAvailableCount;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the fixed images-available ID replaces any earlier notice of this kind
            // instead of stacking a second one.
            notificationManager.notify(DLConstants.NOTIFICATION_IMAGES_AVAILABLE, notification);
        }
    }

    /**
     * Posts the number of uploads waiting for Wi-Fi under the same preference as the
     * items-available notice; tapping opens MainActivity.
     */
    public void displayUploadPendingWifiNotification(int pendingWifiUploadCount) {
        // displays a message unless the user turns off the display setting
        if (allowDisplayImagesAvailableNotification()) {

            String tickerText = context.getResources().getString(R.string.app_name_long);
            String contentTitle = context.getResources().getString(R.string.app_name_long);
            String contentText = context.getResources().getString(R.string.n_items_pending_wifi, Integer.valueOf(pendingWifiUploadCount));

            Intent notificationIntent = new Intent(context, MainActivity.class);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final Notification notification = new Notification(R.drawable.icon,
                    tickerText, System.currentTimeMillis());
            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
            notification.number = pendingWifiUploadCount;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(DLConstants.NOTIFICATION_PENDING_WIFI, notification);
        }
    }

    /**
     * The preference "prefDisplayItemsReadyNotification" from the default shared preferences
     * counts as on when it has never been set.
     */
    private boolean allowDisplayImagesAvailableNotification() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("prefDisplayItemsReadyNotification", true);
    }

    /**
     * Tapping opens SignInActivity with the "intentExtraKeySkipScreen" extra set to true.
     */
    public void displaySessionExpiredNotification() {

        String tickerText = context.getResources().getString(R.string.app_name_long);
        String contentTitle = context.getResources().getString(R.string.app_name_long);
        String contentText = context.getResources().getString(R.string.auto_upload_enabled_session_expired);
        Intent notificationIntent = new Intent(context, SignInActivity.class);
        notificationIntent.putExtra("intentExtraKeySkipScreen", true);

        // Flags 0, unlike the FLAG_UPDATE_CURRENT above, so an existing matching PendingIntent
        // keeps its earlier extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        final Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(DLConstants.NOTIFICATION_SESSION_EXPIRED, notification);
    }

    /**
     * Tapping opens ManualUploadActivity without any URI extra.
     */
    public void displayUploadErrorNotification() {

        String tickerText = context.getResources().getString(R.string.app_name_long);
        String contentTitle = context.getResources().getString(R.string.app_name_long);
        String contentText = context.getResources().getString(R.string.auto_upload_error);
        Intent notificationIntent = new Intent(context, ManualUploadActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        final Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(DLConstants.NOTIFICATION_UPLOAD_ERROR, notification);
    }

    /**
     * Tapping opens the system settings screen through Settings.ACTION_SETTINGS.
     */
    public void displayNoConnectionNotification() {

        String tickerText = context.getResources().getString(R.string.app_name_long);
        String contentTitle = context.getResources().getString(R.string.app_name_long);
        String contentText = context.getResources().getString(R.string.auto_upload_no_connection_error);
        Intent notificationIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        final Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(DLConstants.NOTIFICATION_NO_CONNECTION_ERROR, notification);
    }

    /**
     * Same pattern as above, opening the airplane-mode settings screen.
     */
    public void displayAirplaneModeNotification() {

        String tickerText = context.getResources().getString(R.string.app_name_long);
        String contentTitle = context.getResources().getString(R.string.app_name_long);
        String contentText = context.getResources().getString(R.string.airplane_mode_notification);
        Intent notificationIntent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        final Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(DLConstants.NOTIFICATION_AIRPLANE_MODE_ERROR, notification);
    }

    /**
     * Each clear method cancels one notice by the ID it was posted under; cancelling an ID with
     * nothing showing has no effect.
     */
    public void clearImagesAvailableNotification() {
        clearNotifications(DLConstants.NOTIFICATION_IMAGES_AVAILABLE);
    }

    public void clearSessionExpiredNotification() {
        clearNotifications(DLConstants.NOTIFICATION_SESSION_EXPIRED);
    }

    public void clearUploadErrorNotification() {
        clearNotifications(DLConstants.NOTIFICATION_UPLOAD_ERROR);
    }

    public void clearNoConnectionNotification() {
        clearNotifications(DLConstants.NOTIFICATION_NO_CONNECTION_ERROR);
    }

    public void clearUploadPendingWifiNotification() {
        clearNotifications(DLConstants.NOTIFICATION_PENDING_WIFI);
    }

    public void clearAirplaneModeNotification() {
        clearNotifications(DLConstants.NOTIFICATION_AIRPLANE_MODE_ERROR);
    }

    /**
     * Cancels the progress notification only while it is still in progress, so a completed notice
     * with its final counts stays visible; does nothing before any upload began.
     */
    public void clearUploadProgressNotification() {
        if ((uploadProgressNotification != null) && (!uploadProgressNotification.isComplete())) {
            clearNotifications(UploadProgressNotification.UPLOAD_PROGRESS);
        }
    }

    /**
     * Cancels every ID this helper posts, including the progress notification whether or not it
     * has completed.
     */
    public void clearAllNotifications() {
        clearNotifications(DLConstants.NOTIFICATION_IMAGES_AVAILABLE,
                DLConstants.NOTIFICATION_UPLOAD_ERROR,
                DLConstants.NOTIFICATION_SESSION_EXPIRED,
                DLConstants.NOTIFICATION_NO_CONNECTION_ERROR,
                DLConstants.NOTIFICATION_PENDING_WIFI,
                UploadProgressNotification.UPLOAD_PROGRESS,
                DLConstants.NOTIFICATION_AIRPLANE_MODE_ERROR);
    }

    /**
     * Cancels each given ID in turn; the single clear methods pass one ID and
     * clearAllNotifications passes all of them.
     */
    private void clearNotifications(int ... notificationIDs) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        for (int thisNotificationID : notificationIDs) {
            notificationManager.cancel(thisNotificationID);
        }
    }
}
