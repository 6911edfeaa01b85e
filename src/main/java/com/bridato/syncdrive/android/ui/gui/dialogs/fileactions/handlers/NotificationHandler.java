/*
 * Shows download and restore progress as a custom-layout notification under id 2, and replaces it
 * at the end with a completion, partial-result or message notification; errors are posted under a
 * separate id. startProgress builds the progress notification and caches it in a static field
 * along with static title, percent, progress and footer values. The private setters change both
 * the live view and those values, and refreshNotification rebuilds the view from the values before
 * each post. onProgress changes the display only while inProgress is set and suppressed is clear;
 * cancelNotification sets suppressed, and onFinished, onPartiallyFinished and onError clear it.
 * The in-progress state is mirrored in preferences.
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
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.handlers.ProgressHandler;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.util.NotificationUtils;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.listeners.ClearNotifsBroadcastReceiver;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.AlertActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.NotificationFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Singleton;

@Singleton
public class NotificationHandler implements Constants, ProgressHandler
{
    /**
     * Shared by all instances, and null until startProgress builds it. The setters and posts skip
     * all work while it is null.
     */
    private static Notification cachedNotification;

    /**
     * The values last written into the layout, read by buildRemoteViews so that a rebuilt view
     * shows the current state.
     */
    private static String cachedTitle;
    private static int cachedProgress;
    private static String cachedPercent;
    private static String cachedFooter;

    /**
     * Time in ms of the last applied onProgress call, used to throttle updates to about one per
     * second.
     */
    private long lastUpdateTime;
    private boolean inProgress = false;
    /**
     * Set by cancelNotification, so onProgress doesn't repost after a cancel until a finishing
     * call clears it.
     */
    private Boolean suppressed = false;
    /**
     * Name given to the latest startProgress call with a non-null name. onProgress(int) uses it as
     * the title, and finish texts fall back to it.
     */
    private String itemName;

    private final Log log;
    private final Context context;
    private final NotificationUtils notificationUtils;
    private final TransferStatusActivityUtils transferStatusUtils;
    private final NotificationManager notificationManager;
    private final DownloadDescriptionItemHolder descriptionHolder;
    private final PreferencesEndPoint preferences;
    private final NotificationFactory.NotificationWrapper progressWrapper;
    private final NotificationFactory.NotificationWrapper completionWrapper;
    private final byte[] certBytes;
    private final WarningFactory warningFactory;
    private final PackageNameHelper packageNameHelper;
    final DownloadFileAction downloadAction;
    final DownloadQueue downloadQueue;

    public NotificationHandler(PreferencesEndPoint preferences,
                               NotificationUtils notificationUtils,
                               DownloadDescriptionItemHolder descriptionHolder,
                               Log log,
                               DownloadQueue downloadQueue,
                               WarningFactory warningFactory,
                               TransferStatusActivityUtils transferStatusUtils,
                               Context context,
                               DownloadFileAction downloadAction,
                               PackageSignatureHelper packageSignatureHelper,
                               PackageNameHelper packageNameHelper) {
        this.log = log;
        this.warningFactory = warningFactory;
        this.preferences = preferences;
        this.notificationUtils = notificationUtils;
        this.descriptionHolder = descriptionHolder;
        this.transferStatusUtils = transferStatusUtils;
        this.context = context;
        this.downloadAction = downloadAction;
        this.downloadQueue = downloadQueue;
        notificationManager = (NotificationManager) this.context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        // Prepares an ongoing notification holding the progress layout at 0 of 100 and keeps it in
        // progressWrapper.
        NotificationFactory.NotificationWrapper wrappedNewNotif = NotificationFactory.getInstance()
                .createOngoingNotification(this.context);
        RemoteViews contentView = new RemoteViews(this.context.getPackageName(),
                R.layout.notification_progress);
        contentView.setImageViewResource(R.id.notification_icon, NotificationFactory.getDefaultIconRes());
        contentView.setTextColor(R.id.notification_percent, this.notificationUtils.resolveTextColor());
        contentView.setTextColor(R.id.notification_title, this.notificationUtils.resolveTextColor());
        wrappedNewNotif.getNotification().contentView = contentView;
        wrappedNewNotif.getNotification().contentView.setProgressBar(R.id.notification_progress_bar,
                100, 0, false);
        progressWrapper = wrappedNewNotif;
        // The completion notification, built once here and refilled by onFinished and onError.
        completionWrapper = NotificationFactory.getInstance().createSecondaryNotification(this.context);
        certBytes = packageSignatureHelper.getSignature();
        this.packageNameHelper = packageNameHelper;
    }

    /**
     * A non-null name starts a new item: the name is kept, a fresh notification is built and
     * cached, the displayed values are reset with the name as title, and the name is saved in
     * preferences. A null name keeps the current name and rebuilds only when nothing is cached.
     * Either way inProgress becomes true. Nothing is posted here; the first notify comes from a
     * later update.
     */
    @Override
    public final void startProgress(String itemName) {
        if (itemName != null) {
            this.itemName = itemName;
        }
        if (itemName != null || cachedNotification == null) {
            // The restore flag picks which ticker notification the factory builds.
            boolean forRestore =  descriptionHolder.isRestoreInProgress();
            Notification nw = NotificationFactory.getInstance().buildTickerNotification(context, forRestore);
            String StatusActivityIntentName = packageNameHelper.getPackageNameWithSuffix(".intent.action.DOWNLOAD_STATUS");
            Intent in = new Intent(StatusActivityIntentName);
            in.putExtra("cert_bytes", certBytes);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // replaces its cert_bytes extra.
            PendingIntent i = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
            cachedProgress = 0;
            cachedTitle = this.itemName;
            cachedFooter = null;
            cachedPercent = null;

            nw.contentView = buildRemoteViews();
            nw.contentIntent = i;
            // FLAG_AUTO_CANCEL removes the notification when the user taps it.
            nw.flags = Notification.FLAG_AUTO_CANCEL;

            cachedNotification = nw;
        }
        setInProgress(true);
        if (itemName != null) {
            preferences.putBoolean("is_download_in_progress_key", true);
            preferences.putString("download_in_progress_name_key", itemName);
            Object[] logArgs = {itemName};
        }
    }

    /**
     * Rebuilds the whole layout from the static cached values, so the result doesn't depend on the
     * old view. The status line is made visible only when show_notification_status is true.
     */
    private RemoteViews buildRemoteViews() {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
        contentView.setImageViewResource(R.id.notification_icon, NotificationFactory.getDefaultIconRes());
        contentView.setTextColor(R.id.notification_percent, notificationUtils.resolveTextColor());
        contentView.setTextColor(R.id.notification_title, notificationUtils.resolveTextColor());
        contentView.setTextColor(R.id.notification_status, notificationUtils.resolveTextColor());
        contentView.setProgressBar(R.id.notification_progress_bar, 100, cachedProgress, false);
        contentView.setTextViewText(R.id.notification_title, cachedTitle);
        contentView.setTextViewText(R.id.notification_percent, cachedPercent);
        contentView.setTextViewText(R.id.notification_status, cachedFooter);

        if (context.getResources().getBoolean(R.bool.show_notification_status)) {
            contentView.setViewVisibility(R.id.notification_status, View.VISIBLE);
        }

        return contentView;

    }
    /**
     * Returns null when nothing is cached, which is why callers check cachedNotification before
     * passing the result to notify.
     */
    private Notification refreshNotification () {
        if (cachedNotification != null) {
            cachedNotification.contentView = buildRemoteViews();
        }
        return cachedNotification;
    }

    /**
     * Each setter changes its view and its cached value only when a notification and view exist;
     * otherwise the value is dropped, and later rebuilds don't show it.
     */
    private static void setTitleText(String text) {
        if (cachedNotification != null && cachedNotification.contentView != null) {
            cachedNotification.contentView.setTextViewText(R.id.notification_title, text);
            cachedTitle = text;
        }
    }

    private static void setPercentText(String text) {
        if (cachedNotification != null && cachedNotification.contentView != null) {
            cachedNotification.contentView.setTextViewText(R.id.notification_percent, text);
            cachedPercent = text;
        }
    }

    private static void setFooterText(String text) {
        if (cachedNotification != null && cachedNotification.contentView != null) {
            cachedNotification.contentView.setTextViewText(R.id.notification_status, text);
            cachedFooter = text;
        }
    }

    private static void setProgressValue(int value) {
        if (cachedNotification != null && cachedNotification.contentView != null) {
            cachedNotification.contentView.setProgressBar(R.id.notification_progress_bar, 100, value, false);
            cachedProgress = value;
        }
    }


    @Override
    public final synchronized void onFinished() {
        suppressed = false;

        if (completionWrapper != null) {
            Intent in = new Intent();
            PendingIntent i = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
            // Example: with 1 holder item the text is itemName; with 5 items the text is the
            // summary string.
            String summary = (descriptionHolder == null || descriptionHolder.getDescriptionItems().size() == 1) ? itemName : buildSummaryText();
            completionWrapper.updateContent(context, context.getString(R.string.download_finished), summary, i);
            completionWrapper.getNotification().tickerText = context.getString(R.string.download_finished);
            completionWrapper.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(2, completionWrapper.getNotification());
        }
        setInProgress(false);
    }

    /**
     * Counts items in DOWNLOADED or SKIPPED state as done, and formats the number not yet done
     * plus the total into the restore or download summary. Example: 5 items, 3 downloaded and 1
     * skipped give the arguments 1 and 5.
     */
    private String buildSummaryText() {
        List<DescriptionItem> items = descriptionHolder.getDescriptionItems();

        int completed = 0;
        for (DescriptionItem item : items) {
            DescriptionItem.DescriptionItemState state = item.getState();
            completed += (state == DescriptionItem.DescriptionItemState.DOWNLOADED
                    || state == DescriptionItem.DescriptionItemState.SKIPPED)   ? 1 : 0;
        }

        return context.getString(descriptionHolder.isRestoreInProgress() ? R.string.restore_summary : R.string.download_summary
                , items.size() - completed, items.size());
    }

    @Override
    public final synchronized void onProgress(int progress) {
        reportProgress(progress, itemName);
    }

    /**
     * Runs the three-argument onProgress while holding this object's lock.
     */
    private synchronized void reportProgress(int progress, String item) {
        onProgress(progress, item, null);
    }

    @Override
    public final void onProgress(int progress, String fileName, String status) {
        // Any nonzero pause state counts as paused.
        boolean isPaused = downloadQueue.getPauseState() != 0;
        long time = System.currentTimeMillis();
        // An update applies at 0%, at 99% or more, when paused, or once 1000 ms have passed.
        // Example: with the last update at t=2000, 50% at 2500 is skipped and 51% at 3000 applies.
        if (progress == 0 || progress >= 99 || time >= lastUpdateTime + 1000 || isPaused) {
            lastUpdateTime = time;
            Object[] logArgs = {progress, fileName};
            // lastUpdateTime is already advanced above, so even a call skipped here resets the
            // one-second window.
            if (isInProgress() && !suppressed) {
                setPercentText(progress + "%");
                setTitleText(fileName);
                // A pause blanks the footer, a non-null status replaces it, and a null status
                // leaves the previous footer in place.
                if (isPaused) {
                    setFooterText("");
                } else if (status != null) {
                    setFooterText(status);
                }
                setProgressValue(progress);

                if (cachedNotification != null) {
                    notificationManager.notify(2,
                            refreshNotification());
                }
            }
        }
    }


    /**
     * Only acts while the download queue is active. A null name falls back to itemName, and a
     * pause blanks the footer. Unlike onProgress, this has no throttle and no check of inProgress
     * or suppressed, so it reposts on every call.
     */
    @Override
    public final void updateTitle(String fileName) {
        Object[] logArgs = {fileName};
        if (downloadQueue.isActive()) {
            boolean isPaused = downloadQueue.getPauseState() != 0;

            synchronized (this) {
                setTitleText(fileName == null ? itemName : fileName);
                if (isPaused) {
                    setFooterText("");
                }
                if (cachedNotification != null) {
                    notificationManager.notify(2,
                            refreshNotification());
                }
            }
        } else {
            Object[] ignoredArgs = {fileName};
        }

        return;
    }

    /**
     * Sets the cached values to the partial title at 100% with an empty footer. It then posts a
     * separate plain notification under id 2, replacing the progress one; tapping it sends a
     * broadcast to ClearNotifsBroadcastReceiver with notifid 2. The status screen gets the same
     * title and item name before inProgress is cleared.
     */
    @Override
    public final void onPartiallyFinished(Path path) {
        Object[] logArgs = {path};
        suppressed = false;
        String partialDownloadTitle = context.getString(descriptionHolder.isRestoreInProgress() ? R.string.restore_partial : R.string.download_partial);
        transferStatusUtils.showText(partialDownloadTitle);

        setTitleText(partialDownloadTitle);
        setPercentText("100%");
        setProgressValue(100);
        setFooterText("");
        long t = System.currentTimeMillis();

        NotificationFactory notificationFactory = NotificationFactory.getInstance();
        NotificationFactory.NotificationWrapper wrappendNotif = notificationFactory
                .createNotificationWithFlags(context, partialDownloadTitle , t, 0);
        Notification n = wrappendNotif.getNotification();
        Intent notificationIntent = new Intent(context, ClearNotifsBroadcastReceiver.class);
        notificationIntent.putExtra("notifid", 2);
        // Request code 2 with FLAG_CANCEL_CURRENT discards any earlier pending intent with the
        // same request code before making this one.
        n.contentIntent = PendingIntent.getBroadcast(context, 2, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        wrappendNotif.updateContent(context, partialDownloadTitle, itemName, n.contentIntent);
        n.tickerText = partialDownloadTitle;

        notificationManager.notify(2, n);
        transferStatusUtils.showCustomMessage(partialDownloadTitle, itemName);

        setInProgress(false);
    }

    /**
     * Turns the cached progress notification into a final message at 100%, with an empty footer
     * and a content intent that broadcasts an empty Intent. With nothing cached, the setters do
     * nothing, neither the notification nor the status screen is updated, and only inProgress is
     * cleared. suppressed is left as it was.
     */
    @Override
    public final void finishWithMessage(String message) {
        Object[] logArgs = {message};

        setTitleText(message);
        setPercentText("100%");
        setProgressValue(100);
        setFooterText("");

        if (cachedNotification != null) {
            Intent in = new Intent();
            cachedNotification.contentIntent = PendingIntent.getBroadcast(context,
                    2, in, PendingIntent.FLAG_CANCEL_CURRENT);

            cachedNotification.tickerText = message;
            notificationManager.notify(2,
                    refreshNotification());
            transferStatusUtils.showCustomMessage(message, "");
        }
        setInProgress(false);
    }

    @Override
    public final void cancelNotification(boolean suppressed) {
        // Passing true keeps later onProgress calls from reposting the notification just removed.
        this.suppressed = suppressed;
        notificationManager.cancel(2);
    }

    private synchronized boolean isInProgress() {
        return inProgress;
    }

    /**
     * Only false is written to preferences here; the true value is written by startProgress, and
     * only when it gets a name.
     */
    private synchronized void setInProgress(boolean isInProgress) {
        Object[] logArgs = {isInProgress};
        if (!isInProgress) {
            preferences.putBoolean("is_download_in_progress_key", false);
        }

        inProgress = isInProgress;
    }

    /**
     * When WarningFactory returns no intent, nothing happens, and inProgress stays set. Otherwise
     * the completion notification is refilled with the download error and opens the warning
     * intent. It is posted under its own id, so any id-2 notification stays in place.
     */
    @Override
    public final void onError(String errCode) {
        suppressed = false;

        Intent notificationIntent = warningFactory.getWarningIntent(context, errCode);

        if (notificationIntent != null) {
            completionWrapper.getNotification().contentIntent = PendingIntent.getActivity(context
                    , 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // err_no_space_on_device picks the no-space text; any other code gets the general
            // download error. This text is used only when no item name is known.
            int noticeText = "err_no_space_on_device".equals(errCode)
                    ?  R.string.error_no_space_on_device : R.string.download_error;
            if (itemName == null) {
                itemName = context.getString(noticeText);
            }
            completionWrapper.updateContent(context, context.getString(R.string.download_error), itemName, completionWrapper.getNotification().contentIntent);
            completionWrapper.getNotification().tickerText = context.getString(R.string.download_error);
            notificationManager.notify(53420, completionWrapper.getNotification());


            setInProgress(false);
        }
    }


    /**
     * Clears the settings-changed flag, registers two click listeners under the download action's
     * id, and opens AlertActivity with that id, a title, a restore or download message, and
     * confirm and cancel button texts. The first listener cancels the download action; the second
     * continues the queue.
     */
    @Override
    public final void showSettingsChangedDialog() {
        descriptionHolder.setSettingsChanged(false);
        Intent intent__dialog = new Intent(context, AlertActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that isn't an
        // Activity.
        intent__dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent__dialog.putExtra("id", "" + downloadAction.getActionId());
        intent__dialog.putExtra("title", R.string.settings_changed_title);
        intent__dialog.putExtra("message",
                descriptionHolder.isRestoreInProgress() ? R.string.settings_changed_restore_message : R.string.settings_changed_download_message);
        intent__dialog.putExtra("actionbuttontext", R.string.dialog_confirm);
        intent__dialog.putExtra("cancelbuttontext", R.string.dialog_cancel);
        AlertActivity.putListeners("" + downloadAction.getActionId(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadAction.onCancel();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadQueue.continueDownload();
                    }
                });
        context.startActivity(intent__dialog);
    }

    /**
     * Calls onCancel on the download action of the handler in its field, which must be set before
     * the first click.
     */
    static class CancelDownloadClickListener implements View.OnClickListener {
        NotificationHandler handler;

            @Override
        public void onClick(View v) {
            handler.downloadAction.onCancel();
        }
    }

    /**
     * Same as CancelDownloadClickListener, except that it calls cancel() rather than onCancel() on
     * the handler's download action.
     */
    static class CancelTransferClickListener implements View.OnClickListener {
        NotificationHandler handler;

            @Override
        public void onClick(View v) {
            handler.downloadAction.cancel();
        }
    }
}
