/*
 * Shows upload progress as one status-bar notification under the fixed id UPLOAD_PROGRESS. The
 * constructor builds an ongoing, non-clearable notification with a custom progress layout.
 * updateProgress rewrites that layout and reposts it, complete swaps in a plain auto-cancelling
 * summary, and dismiss removes whatever is posted under the id. Every post uses the same id, so
 * each one replaces the previous notification instead of adding another.
 */
package com.att.android.digitallocker.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.MainActivity;

public class UploadProgressNotification {

    public final static int UPLOAD_PROGRESS = 13734266;

    private Notification mNotification;
    private boolean isComplete = false;

    public UploadProgressNotification(Context context) {

        CharSequence tickerText = context.getResources().getString(R.string.app_name_long);
        CharSequence contentTitle = context.getResources().getString(R.string.app_name_long);

        PendingIntent contentIntent = createContentIntent(context);

        mNotification = new Notification(R.drawable.icon, tickerText,
                System.currentTimeMillis());
        // The custom layout assigned below replaces the content view set by this call, so the
        // notification shows the layout.
        mNotification.setLatestEventInfo(context, contentTitle, "Items available to upload", contentIntent);

        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.upload_progress);
        contentView.setImageViewResource(R.id.thumbnail, R.drawable.icon);
        contentView.setTextViewText(R.id.progressTextView, "Uploading...");
        contentView.setTextViewText(R.id.progressPercentage, "");
        // A max of 0 leaves the bar empty until the first updateProgress sets the max to 100.
        contentView.setProgressBar(R.id.progress, 0, 0, false);
        mNotification.contentView = contentView;

        // Together these flags stop the user from clearing the notification; it stays until
        // dismiss runs or complete replaces it.
        mNotification.flags |= Notification.FLAG_NO_CLEAR;
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;

    }

    protected PendingIntent createContentIntent(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Uses request code 0 and no flags, so a matching PendingIntent for MainActivity that
        // already exists is returned as is.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, 0);
        return contentIntent;
    }

    public void notify(Context context) {
        getNotificationManager(context).notify(UPLOAD_PROGRESS, mNotification);
    }

    public void updateProgress(Context context, int currentFile, int totalFiles, long bytesSent, long bytesToSend) {
        // The percentage is computed in long before the cast: 512 of 2048 bytes gives 100*512/2048
        // = 25. A zero or negative total shows 0 and an empty label instead of dividing by zero.
        mNotification.contentView.setProgressBar(R.id.progress, 100, bytesToSend > 0 ? (int) (100 * bytesSent / bytesToSend) : 0, false);
        mNotification.contentView.setTextViewText(R.id.progressTextView, "Uploading " + currentFile + " of " + totalFiles);
        if (bytesToSend > 0) {
            mNotification.contentView.setTextViewText(R.id.progressPercentage, (100 * bytesSent / bytesToSend) + "%");
        } else {
            mNotification.contentView.setTextViewText(R.id.progressPercentage, "");
        }
        // Shows totalFiles as the notification's count.
        mNotification.number = totalFiles;
        notify(context);
    }

    protected NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void complete(Context context, int numFiles, int numSuccessful) {
        CharSequence contentTitle = "AT&T Locker";
        CharSequence msg = null;

        // For example, 5 of 5 gives "5 files successfully uploaded", and 3 of 5 gives "3 of 5
        // successfully uploaded".
        if (numFiles == numSuccessful) {
            msg = numFiles + " files successfully uploaded";
        } else {
            msg = numSuccessful + " of " + numFiles + " successfully uploaded";
        }

        PendingIntent contentIntent = createContentIntent(context);

        // The new Notification drops the custom layout and the no-clear and ongoing flags; with
        // auto-cancel it is removed when tapped.
        mNotification = new Notification(R.drawable.icon, msg,
                System.currentTimeMillis());
        mNotification.setLatestEventInfo(context, contentTitle, msg, contentIntent);

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        isComplete = true;

        notify(context);

    }

    public boolean isComplete() {
        return this.isComplete;
    }

    public void dismiss(Context context) {
        getNotificationManager(context).cancel(UPLOAD_PROGRESS);
    }

}
