package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.app.Activity;
import android.app.Dialog;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

/**
 * Base of the handlers that show a download's progress in a dialog of the activity that started
 * it. Dialogs are shown and hidden on the activity's UI thread, and not at all without an
 * activity.
 */
public abstract class AbstractProgressHandler {

    protected Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public abstract void onProgressMessage(String message);

    public abstract void onDownloadComplete(Path path);

    public abstract void onStateChanged(boolean connected);

    public abstract void onEvent(int resId, String action, String msg);

    public abstract void onStatus(String message);

    public abstract void hideProgress();

    public abstract void showProgressDialog(String message);

    public abstract void updateProgress(int percentage);

    public abstract void onDismissed();

    public abstract void onError(String message);

    protected void showDialog(final Dialog dialog) {
        if (dialog != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing() && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            });
        }
    }

    protected void hideDialog(final Dialog dialog) {
        if (dialog != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.hide();
                    }
                }
            });
        }
    }
}
