/*
 * Receives the upload queue's progress, completion, error and cancel events and mirrors them into
 * the owning UploadFileAction's notifications, status screen, preferences and listener. It reads
 * and writes the owner's package-private fields directly, including the static in-progress
 * notification and the progress and lastStatusText values that onStateChanged reuses. A user
 * upload is completed inside onSuccess itself; any other upload goes through finishUpload, which
 * onItemResult also calls after each item. onSuccess, onError and cancel each remove the owner's
 * network handler, and cancel sets the status updater's enabled flag so that a later onError
 * reports nothing.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractUploadCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.file.Status;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class UploadFileAction$UploadFileUploadCallback extends AbstractUploadCallback {

    /**
     * Time of the last notification refresh in milliseconds; a value of zero lets the next event
     * through the one-second throttle, which refreshProgress relies on.
     */
    private long lastProgressTime;
    final UploadFileAction owner;

    protected UploadFileAction$UploadFileUploadCallback(UploadFileAction owner, Log log) {
        super(log);
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object result) {
        // The queue hands over the created nodes as a plain Object; when they are null, no result
        // reaches the listener.
        List<FileNode> newNodes = (List<FileNode>) result;
        // The result code is stored under the key of the request's first item, not under each
        // uploaded file.
        owner.uploadQueue.setResultCode(UploadQueue.getItemKey(owner.firstItem), "0000");
        // A user upload is completed here in full; otherwise finishUpload decides from the queue
        // state whether the whole upload is done or only progress needs redrawing.
        if (owner.uploadQueue.isUserUpload()) {
            UploadFileAction$UploadBroadcastReceiver.clearActiveUpload(owner.log);

            String completionMsg = owner.context.getString(R.string.vi);
            // Skipped items add a short toast, except in a silent upload; failed items switch the
            // completion text to the failure string.
            if (owner.uploadQueue.hasSkippedItems()) {
                final String toastMsg = owner.context.getString(R.string.vj, owner.context.getString(R.string.ax));
                if (!owner.silentUpload) {
                    owner.toastFactory.makeText(toastMsg, Toast.LENGTH_SHORT).show();
                }
            }

            if (owner.uploadQueue.hasFailedItems()) {
                completionMsg = owner.context.getString(R.string.aT);
            }
            // The in-progress notification is first moved to 100%; then the completion
            // notification gets its detail, title, content and ticker, each chosen by whether any
            // item failed.
            owner.updateProgress(100);
            UploadFileAction.setNotificationDetail(owner.log, completionMsg
                    + " "
                    + owner.transferStatusUtils.getUploadTitle());
            owner.setNotificationTitle("100%");
            owner.transferStatusUtils
                    .updateProgress(100, owner.transferStatusUtils.getUploadTitle(),
                            "");

            if (!owner.uploadQueue.hasFailedItems()) {
                owner.progressNotification.getNotification().contentView.setTextViewText(R.id.oW,
                        owner.context.getString(R.string.vi));
            } else {
                owner.progressNotification.getNotification().contentView.setTextViewText(R.id.oW,
                        owner.context.getString(R.string.aT));
            }
            owner.progressNotification.getNotification().contentView.setTextViewText(R.id.pa,
                    owner.transferStatusUtils.getUploadTitle());
            owner.progressNotification.updateContent(owner.context, completionMsg,
                    owner.transferStatusUtils.getUploadTitle(),
                    owner.progressNotification.getNotification().contentIntent);

            if (!owner.uploadQueue.hasFailedItems()) {
                owner.progressNotification.getNotification().tickerText = owner.context
                        .getString(R.string.vi);
            } else {
                owner.progressNotification.getNotification().tickerText = owner.context
                        .getString(R.string.aT);
            }

            owner.transferStatusUtils.showCustomMessage(
                    owner.progressNotification.getNotification().tickerText,
                    owner.transferStatusUtils.getUploadTitle());

            // Id 3 is cancelled before the completion notification goes up under 47857 with
            // auto-cancel, so the ongoing notification is replaced by one the user can dismiss;
            // without notifications both ids are cancelled.
            if (owner.uploadQueue.isShowingNotifications()) {
                owner.notificationManager.cancel(3);
                owner.progressNotification.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                owner.postNotification(47857,
                        owner.progressNotification.getNotification());
            } else {
                owner.notificationManager.cancel(3);
                owner.notificationManager.cancel(47857);
            }

            // Marks in preferences that no upload is running; startUpload sets the same key to
            // true.
            if (owner.preferences != null) {
                owner.preferences.putBoolean(
                        "is_upload_in_progress_key",
                        false);
            }
            if (newNodes != null) {
                if (owner.listener != null) {
                    owner.listener.onResult(owner, newNodes);
                }
            }
        } else {
            finishUpload(newNodes);
        }

        // Runs for both branches, so once the queue reports success, network changes no longer
        // reach MyHandler.
        owner.wifiStateListener.removeHandler(owner.uploadHandler);
    }

    @Override
    public final void onProgressUpdate(long transferred, long total, long chunkTransferred, long chunkTotal, int index, int all) {
        // A negative total is treated as an I/O error and ends through onError.
        if (total < 0) {
            onError(new ModelException("err_io"));
            return;
        }
        // Zero totals would divide by zero below; events are also dropped while the queue is not
        // uploading or has any status flag set, such as the pause bit 8.
        if (total == 0 || chunkTotal == 0 || !owner.uploadQueue.isUploading() || owner.uploadQueue.getStatusFlags() != 0) {
            return;
        }
        String detailsString = owner.transferStatusUtils.getUploadRemainingTime();
        // Both percentages come from integer division and are clamped to 100; for example 512 of
        // 2048 bytes gives 25, and a transferred count above the total still shows 100.
        int complete = (int) ((100 * transferred) / total);
        complete = complete > 100 ? 100 : complete;
        int currentChunkComplete = (int) ((100 * chunkTransferred) / chunkTotal);
        currentChunkComplete = currentChunkComplete > 100 ? 100 : currentChunkComplete;
        long now = System.currentTimeMillis();
        int progress;

        // refresh at most once per second, apart from the start and the end of a chunk
        if ((currentChunkComplete == 0) || (currentChunkComplete >= 99)
                || (now >= lastProgressTime + 1000)) {
            // A chunk at 0% or at 99% and above always passes, so the start and end are never
            // dropped. With the last refresh at 10000 ms, a 50% event at 10400 ms is skipped,
            // while one at 11000 ms passes.
            lastProgressTime = now;
            // The condition reduces to a user upload that is not a backup. That case shows the
            // upload title with the overall percentage; backups and non-user uploads show a built
            // status text with the chunk percentage.
            if (owner.uploadQueue.isUserUpload() && (!owner.uploadQueue.isUserUpload() || !owner.uploadQueue.isBackup())) {
                owner.lastStatusText = owner.transferStatusUtils.getUploadTitle();
                progress = complete;
            } else {
                owner.lastStatusText = owner.statusUiUpdater.buildUploadStatus(owner.context);
                progress = currentChunkComplete;
            }
            // Kept on the owner so that onStateChanged can redraw the same percentage, and the
            // same text, when the queue changes state.
            owner.progress = progress;
            owner.transferStatusUtils
                    .updateProgress(progress, owner.lastStatusText,
                            detailsString);

            owner.updateProgress(progress);
            owner.setNotificationTitle(progress + "%");
            UploadFileAction.setNotificationDetail(owner.log, owner.lastStatusText);

            // The remaining-time line is written only when there is a layout and a value; the
            // boolean resource decides whether the line is made visible first.
            if ((UploadFileAction.currentNotification != null) && (UploadFileAction.currentNotification.contentView != null)
                    && (detailsString != null)) {
                if (owner.context.getResources().getBoolean(R.bool.A)) {
                    UploadFileAction.currentNotification.contentView.setViewVisibility(R.id.oZ,
                            View.VISIBLE);
                }
                UploadFileAction.currentNotification.contentView.setTextViewText(R.id.oZ, detailsString);
            }

            // refreshNotification posts with alert-once while progress is above zero, so ongoing
            // updates do not alert the user again.
            if (UploadFileAction.currentNotification != null) {
                owner.refreshNotification(progress > 0);
            }

            // Only in silent mode does the listener receive the raw byte counts.
            if (owner.silentMode) {
                if (owner.listener != null) {
                    owner.listener.onProgress(owner, transferred, total);
                }
            }
        }

        // Reached by every event that passes the early returns, whether or not the throttle
        // allowed a notification refresh.
        owner.downloadController.setConcurrency(0);
    }

    @Override
    public final boolean onError(Exception e) {
        // cancel() sets this flag and execute() clears it, so an error that arrives after a cancel
        // shows nothing.
        if (owner.statusUiUpdater.isEnabled()) {
            // the transfer was cancelled, nothing to report
        } else if (e != null) { // error
            owner.showUploadError(e);

            // In silent mode the listener is also told that the action finished.
            if (owner.silentMode) {
                owner.notifyFinished();
            }
        }
        // Cleanup also runs for a null exception; the return value only reports whether there was
        // one.
        UploadFileAction$UploadBroadcastReceiver.clearActiveUpload(owner.log);
        owner.wifiStateListener.removeHandler(owner.uploadHandler);
        return e != null;
    }

    @Override
    public final void cancel() {
        // Guarded by the same flag it sets at the end, so only the first cancel after execute does
        // any work.
        if (!owner.statusUiUpdater.isEnabled()) {
            // A cancel requested by the user, or a silent upload, only removes the in-progress
            // notification; any other cancel posts a cancelled notification under 47857.
            if (!owner.uploadQueue.isCancelledByUser() && !owner.silentUpload) {
                final Intent cancelIntent = new Intent("com.bridato.syncdrive.intent.action.CANCEL_UPLOAD");
                owner.cancelNotification.getNotification().contentIntent = PendingIntent.getActivity(
                        owner.context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                String message = null;
                String title = null;

                // Backup sync
                if (owner.uploadQueue.isBackup() && !owner.syncState.isCancelled()) {
                    // An auto-cancelling backup that the sync state does not mark as cancelled
                    // puts its status in parentheses, followed by an extra string. Every other
                    // case uses the plain status text, under a backup title or an upload title.
                    title = owner.context.getString(R.string.aS);
                    message = "(" + owner.transferStatusUtils.getUploadStatusText() + ") "
                            + owner.context.getString(R.string.bd);
                } else {
                    title = owner.context
                            .getString(owner.uploadQueue.isBackup() ? R.string.aS
                                    : R.string.fL);
                    message = owner.transferStatusUtils.getUploadStatusText();
                }
                owner.cancelNotification.updateContent(owner.context, title, message,
                        owner.cancelNotification.getNotification().contentIntent);
                owner.cancelNotification.getNotification().tickerText = title;
                owner.cancelNotification.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

                owner.notificationManager.cancel(3);
                owner.postNotification(47857, owner.cancelNotification.getNotification());
            } else {
                owner.notificationManager.cancel(3);
            }

            // The in-progress preference is cleared on every cancel that gets past the guard.
            if (owner.preferences != null) {
                owner.preferences.putBoolean("is_upload_in_progress_key",
                        false);
            }
            owner.statusUiUpdater.setEnabled(true);
            owner.wifiStateListener.removeHandler(owner.uploadHandler);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void finishUpload(List<FileNode> newNodes) {
        // A queue that no longer reports uploading has drained. This path mirrors onSuccess, but
        // it uses the queue summary and switches the notification's tap target to the empty
        // completion intent.
        if (!owner.uploadQueue.isUploading()) {
            UploadFileAction$UploadBroadcastReceiver.clearActiveUpload(owner.log);
            owner.updateProgress(100);
            UploadFileAction.setNotificationDetail(owner.log,
                    owner.statusUiUpdater.buildQueueSummary(owner.context));
            owner.setNotificationTitle("100%");
            owner.transferStatusUtils.updateProgress(100,
                    owner.statusUiUpdater.buildQueueSummary(owner.context), "");
            owner.setNotificationIntent(false);

            if (owner.uploadQueue.hasSkippedItems()) {
                final String toastMsg = owner.context.getString(R.string.vj,
                        owner.context.getString(R.string.ax));
                if (!owner.silentUpload) {
                    owner.toastFactory.makeText(toastMsg, Toast.LENGTH_SHORT).show();
                }
            }

            String completionMsg = null;
            if (!owner.uploadQueue.hasFailedItems()) {
                completionMsg = owner.context.getString(R.string.vi);
            } else {
                completionMsg = owner.context.getString(R.string.aT);
            }

            UploadFileAction.setNotificationDetail(owner.log,
                    completionMsg + " "
                            + owner.transferStatusUtils.getUploadTitle());
            owner.progressNotification
                    .updateContent(owner.context, completionMsg,
                            owner.transferStatusUtils.getUploadTitle(),
                            owner.progressNotification.getNotification().contentIntent);

            owner.transferStatusUtils.showCustomMessage(completionMsg,
                    owner.transferStatusUtils.getUploadTitle());

            if (owner.uploadQueue.isShowingNotifications()) {
                owner.notificationManager.cancel(3);
                owner.progressNotification.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                owner.postNotification(47857, owner.progressNotification.getNotification());
            } else {
                owner.notificationManager.cancel(3);
                owner.notificationManager.cancel(47857);
            }

            if (owner.preferences != null) {
                owner.preferences.putBoolean(
                        "is_upload_in_progress_key",
                        false);
            }

            if (newNodes != null) {
                if (owner.listener != null) {
                    owner.listener.onResult(owner, newNodes);
                }
            }
        } else {
            // While the queue is still uploading, an item result only redraws progress, and only
            // while the last state event type was 0.
            if (owner.eventType == 0) {
                // Whole-queue percentage in long arithmetic: 750 of 1000 bytes gives 75, and a
                // zero total gives 0 instead of dividing by zero.
                int current = owner.uploadQueue.getTotalBytes() > 0 ? (int) (100L * owner.uploadQueue.getTransferredBytes() / owner.uploadQueue.getTotalBytes()) : 0;
                owner.setNotificationTitle(current + "%");
                UploadFileAction.setNotificationDetail(owner.log, owner.statusUiUpdater.buildUploadStatus(owner.context));

                String detailsString = owner.transferStatusUtils.getUploadRemainingTime();
                if ((UploadFileAction.currentNotification != null)
                        && (UploadFileAction.currentNotification.contentView != null)
                        && (detailsString != null)) {
                    if (owner.context.getResources().getBoolean(R.bool.A)) {
                        UploadFileAction.currentNotification.contentView.setViewVisibility(R.id.oZ,
                                View.VISIBLE);
                    }
                    UploadFileAction.currentNotification.contentView.setTextViewText(R.id.oZ, detailsString);
                }
                owner.updateProgress(current);
                owner.transferStatusUtils.updateProgress(current,
                        owner.statusUiUpdater
                                .buildUploadStatus(owner.context),
                        detailsString);

                if (UploadFileAction.currentNotification != null && owner.uploadQueue.isShowingNotifications()) {
                    owner.postNotification(3, UploadFileAction.currentNotification);
                }
            }
        }
    }

    @Override
    public final void onStart() {
        // The queued items are copied on the calling thread, so the unlocking thread iterates its
        // own list.
        final List<Object> files = new ArrayList<Object>(owner.uploadQueue.getQueuedItems());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Object file : files) {
                    owner.localDataEndPoint.unlock(file);
                }
            }
        }).start();
        final Date nowDate = new Date();
        // Records the start time, formatted by the converter, as the last upload date.
        owner.preferenceManager.setLastUploadDate(
                owner.converter.formatDateTime(nowDate, false));
        owner.wifiStateListener.removeHandler(owner.uploadHandler);
        owner.transferStatusUtils.hideActionButton();
    }

    @Override
    public final void onStatusUpdate(Status statusText) {
        // noop
    }

    @Override
    public final void onChunk(TransportCallback.ChunkRef ref) {
        // noop
    }

    @Override
    public final void onRetry(int result) {
        // noop
    }

    @Override
    public final void onStatusChanged(boolean status) {
        if (status) {
            // The title is the backup string when auto backup is on and the upload string
            // otherwise; an auto backup not marked cancelled also gets a prefix string.
            String no = owner.context
                    .getString(owner.syncUtils.isAutoBackupEnabled() ? R.string.aS : R.string.fL);
            String title = no;
            if (owner.syncUtils.isAutoBackupEnabled() && !owner.syncState.isCancelled()) {
                title = owner.context.getString(R.string.bd)
                        + " "
                        + owner.context.getString(R.string.aS);
            }

            owner.transferStatusUtils.showStatusText(title, true);
        }
        // With auto backup on, every status change marks the initial sync as started and clears
        // the wifi-wait and only-upload flags, whether status is true or false.
        if (owner.syncUtils.isAutoBackupEnabled()) {
            owner.syncUtils.markInitialSyncStarted();
            owner.syncUtils.clearWifiWait();
            owner.syncUtils.clearOnlyUploadFlag();
        }
        owner.wifiStateListener.removeHandler(owner.uploadHandler);
    }

    @Override
    public final void onItemResult(boolean skipped, DescriptionItem item, String message) {
        // A skipped item that is not backed up pauses the queue with bit 8 while notifications
        // show. MyHandler, execute and onProgressUpdate all treat that bit as paused. Every other
        // result counts as a finished item.
        if (owner.uploadQueue.isShowingNotifications() && skipped && !item.isBackedUp()) {
            owner.uploadQueue.pause(8);
        } else {
            owner.showToastOnce();
            finishUpload(null);
            // The handler is removed only when the queue no longer reports uploading after
            // finishUpload.
            if (!owner.uploadQueue.isUploading()) {
                owner.wifiStateListener.removeHandler(owner.uploadHandler);
            }
        }

        // The listener receives the message for every item result, paused or not.
        if (owner.listener != null) {
            owner.listener.onInput(owner, message);
        }
    }

    @Override
    public final void onFinish() {
        // Shares the toastShown flag with onItemResult, so a toast already shown there is not
        // repeated.
        owner.showToastOnce();
    }

    public final void refreshProgress() {
        // Resetting the time lets this call pass the throttle; the queue's totals are passed as
        // both the overall and the chunk values, so both percentages come out equal.
        lastProgressTime = 0;
        onProgressUpdate(owner.uploadQueue.getTransferredBytes(),
                owner.uploadQueue.getTotalBytes(),
                owner.uploadQueue.getTransferredBytes(),
                owner.uploadQueue.getTotalBytes(),
                owner.uploadQueue.getCurrentIndex(),
                owner.uploadQueue.getItemCount());
    }
}
