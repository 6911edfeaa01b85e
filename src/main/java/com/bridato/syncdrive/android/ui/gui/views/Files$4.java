package com.bridato.syncdrive.android.ui.gui.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.transport.AdHocDownloader$AdHocDownloaderCallback;
import com.bridato.syncdrive.android.ui.gui.fragments.ContentPicker;
import com.minonia.storage.file.Status;

/**
 * Download callback. isPicker is fixed at creation and decides whether results go to the
 * ContentPicker or open a viewer.
 */
class Files$4 extends AdHocDownloader$AdHocDownloaderCallback {
    final Files files;

    final boolean isPicker;

    Files$4(Files files, boolean picker) {
        super();
        this.files = files;
        this.isPicker = picker;
    }

    @Override
    public final void onSuccess(Object response, Bundle bundle) {
        // The downloader returns the saved file under "localPath".
        String localPath = bundle.getString("localPath");
        if(isPicker) {
            ((ContentPicker)files.pagingActivity).setTitle2(localPath);
        } else {
            files.openFile(localPath);
        }
        if (files.pagingActivity != null) {
            files.dialogFactory.dismissDialogOnUiThread(files.pagingActivity.getActivity(), files.dialog );
        }
    }

    @Override
    public final void onStatusChanged(Status status) {
        // Progress is shown only on the picker's ProgressDialog, and only while the activity is
        // alive.
        if (isPicker && (files.dialog instanceof ProgressDialog)) {
            final ProgressDialog progressDialog = (ProgressDialog) files.dialog;
            Activity activityTmp = (files.pagingActivity == null) ? (null) : (files.pagingActivity.getActivity());
            final Activity activity = activityTmp;
            if (activity != null) {
                // An unknown total or nothing transferred yet shows 0. Example: 512 of 2048 bytes
                // gives 25.0 and a bar value of 25; 2047 of 2048 floors to 99.
                final boolean valid = (status.getTotalBytes() > 0) && (status.getBytesTransferred() > 0);
                double percentage = 0;
                if (valid) {
                    percentage = (status.getBytesTransferred() * 100.0d) / status.getTotalBytes();
                }
                final int value = (int) Math.floor(percentage);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(value);
                    }
                });
            }
        }

    }

    @Override
    public final boolean onError(Exception e, Bundle bundle) {
        // Picker multi-select is re-enabled only when the user cancelled.
        if(isPicker){
            ((ContentPicker)files.pagingActivity).setMultiSelectEnabled(files.cancelled);
        }
        if (files.pagingActivity != null) {
            files.dialogFactory.dismissDialogOnUiThread(files.pagingActivity.getActivity(), files.dialog);
        }
        boolean retVal = false;
        // Only the virus permission error opens a warning screen. The method always returns false.
        if (e instanceof ModelException) {
            ModelException modelException = (ModelException) e;
            if ("err_permissions_virus".equals(modelException.getCode())) {
                Activity activity = (files.pagingActivity == null) ? (null) : (files.pagingActivity.getActivity());
                if (activity != null) {
                    Intent warningIntent = files.warningFactory.getWarningIntent(
                            (Context) activity, "err_permissions_virus");
                    if (warningIntent != null) {
                        activity.startActivity(warningIntent);
                    }
                }
            }
        }
        return retVal;
    }

    @Override
    public final void onStateChanged(final int flag, boolean recoverable) {
        // Title updates apply only to the picker's ProgressDialog with a live activity.
        if (isPicker && (files.dialog instanceof ProgressDialog)) {
            final ProgressDialog progressDialog = (ProgressDialog) files.dialog;
            Activity activityTmp = (files.pagingActivity == null) ? (null) : (files.pagingActivity.getActivity());
            final Activity activity = activityTmp;
            if (activity != null) {
                activity.runOnUiThread(new Files$4$2(this, flag, activity, progressDialog));
            }
        }
    }
}
