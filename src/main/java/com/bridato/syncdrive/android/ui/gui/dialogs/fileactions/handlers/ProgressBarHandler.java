/*
 * Shows download progress in a horizontal progress dialog and closes it when the download
 * completes, is cancelled or fails. Dialog work goes through the inherited activity's UI thread,
 * and nothing happens when there is no activity. showProgressDialog builds the dialog,
 * updateProgress moves the bar, and onDownloadComplete, hideProgress or onError close it. Message,
 * event and status callbacks are ignored.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;
import com.minonia.storage.file.manager.LocalFileManager;

public class ProgressBarHandler extends AbstractProgressHandler {

    // Instance variables
    private DialogFactory dialogFactory;
    private LocalFileManager localFileManager;
    private WarningFactory warningFactory;
    Dialog progressDialog;
    Dialog secondaryDialog;
    private Dialog pendingDialog;
    DownloadFileAction downloadAction;
    /**
     * hideProgress sets this to true and showProgressDialog sets it back to false; nothing in this
     * class reads it.
     */
    boolean dismissed;

    @Override
    public final synchronized void onProgressMessage(String message) {}

    @Override
    public final void onDownloadComplete(Path path) {
        // Records the downloaded content length in the action's arguments under "size" and moves
        // the file manager's download start to that same length.
        downloadAction.getArguments().putLong("size", localFileManager.getContentLengthValue());
        localFileManager.setDownloadStart(localFileManager.getContentLengthValue());
        // Copies the dialog into a local first because the field is set to null below, before the
        // posted runnable may run. The runnable still needs the dialog it was given.
        final Dialog completedDialog = progressDialog;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // show the bar as full before it is dismissed
                    if (completedDialog instanceof ProgressDialog) {
                        ProgressDialog dialog = (ProgressDialog) completedDialog;
                        dialog.setProgress(dialog.getMax());
                    }
                }
            });
        }
        // Posted after the fill runnable, so when both are queued the bar reaches its maximum
        // before the dialog is dismissed.
        dismissDialog(progressDialog);
        progressDialog = null;

    }

    @Override
    public final void onStateChanged(boolean connected) {
        // Hides the secondary dialog whether the connection was gained or lost.
        hideDialog(secondaryDialog);
    }

    @Override
    public final void onEvent(int resId, String action, String msg) {}

    @Override
    public final void onStatus(String message) {}

    /**
     * Clears only progressDialog, so a later updateProgress finds no dialog and does nothing.
     * secondaryDialog is dismissed but its reference is kept.
     */
    @Override
    public final void hideProgress() {
        dismissDialog(progressDialog);
        progressDialog = null;
        dismissDialog(secondaryDialog);
        dismissed = true;
    }

    @Override
    public final void showProgressDialog(String message) {
        // The cancel listener routes a back-press or outside-touch cancel through hideProgress, so
        // the same cleanup runs as for an explicit hide.
        progressDialog = dialogFactory.createProgressDialog(activity, false, activity.getString(R.string.gc), new ProgressDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                hideProgress();
            }
        });
        // The factory may return a Dialog that is not a ProgressDialog; only a real ProgressDialog
        // gets the horizontal bar style.
        if (progressDialog instanceof ProgressDialog) {
            ProgressDialog d = (ProgressDialog) progressDialog;
            d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        dismissed = false;
    }

    @Override
    public final void updateProgress(final int percentage) {
        (new Object[1])[0] = percentage;
        if (activity != null) {
            // The dialog is checked when the runnable runs, not when it is posted, so an update
            // that arrives after hideProgress is dropped. The percentage is passed as is; a
            // ProgressDialog's default maximum is 100.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog instanceof ProgressDialog) {
                        ((ProgressDialog) progressDialog).setProgress(percentage);
                    }
                }
            });
        }
    }

    @Override
    public final void onDismissed() {
        // Shows the deferred dialog through the inherited showDialog once this handler's dialog
        // has gone.
        showDialog(pendingDialog);
    }

    @Override
    public final void onError(String message) {
        // Closes the progress dialog before showing the warning, so the two are not on screen
        // together.
        hideProgress();
        warningFactory.showWarningFromActivity(activity, message);
    }

    /**
     * Does nothing without a dialog or an activity. Any exception from dismiss is swallowed,
     * because the dialog's window may already be gone.
     */
    private void dismissDialog(final Dialog dialog) {
        if (dialog != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        // the dialog may no longer be attached to a window
                    }
                }
            });
        }
    }
}
