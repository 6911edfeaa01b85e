/*
 * Handles a progressive download in which the first progress report ends the waiting state. Every
 * callback is empty except updateProgress and onError. When the dialog is showing, updateProgress
 * hides it and, only once, stores the local file path in the action's arguments. If a listener is
 * set, it also stores the sizes and reports the action as its result.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.app.Dialog;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;
import com.minonia.storage.file.manager.LocalFileManager;

/**
 * Handler for downloading a file.
 */
public class ProgressiveDownloadHandler extends AbstractProgressHandler {

    // Instance variables
    private WarningFactory warningFactory;
    private LocalFileManager localFileManager;
    /**
     * Static, so the value is shared by every instance of this handler rather than held per
     * download.
     */
    private static Long originalSize;
    private FileActionListener listener;
    private Dialog progressDialog;
    DownloadFileAction downloadAction;
    /**
     * Guards the result block so the listener is notified at most once per handler, even if more
     * progress reports arrive while the dialog is still showing.
     */
    private boolean completed;

    @Override
    public final synchronized void onProgressMessage(String message) {}

    @Override
    public final void onDownloadComplete(Path file) {}

    @Override
    public final void onStateChanged(boolean connected) {}

    @Override
    public final void onEvent(int resId, String msg, String action) {}

    @Override
    public final void onStatus(String message) {}

    @Override
    public final void onDismissed() {}

    @Override
    public final void showProgressDialog(String message) {}

    @Override
    public final void updateProgress(int percentage) {
        (new Object[1])[0] = percentage;
        // The percentage value plays no part; only whether the dialog is still showing decides if
        // completion runs.
        if (progressDialog.isShowing()) {
            hideProgress();
            if (!completed) {
                completed = true;
                // The local path is stored even when no listener is set; the sizes are added only
                // when there is a listener to read them.
                downloadAction.getArguments().putString("localPath", localFileManager.getFilePath());
                if (listener != null) {
                    downloadAction.getArguments().putLong("size", localFileManager.getTotalLength());
                    downloadAction.getArguments().putLong("orginal_size", originalSize);
                    listener.onResult((FileAction) downloadAction, (Object) null);
                }
            }
        }
    }

    @Override
    public final void hideProgress() {
        hideDialog(progressDialog);
    }

    @Override
    public final void onError(String message) {
        // Hides the dialog and warns but leaves completed unchanged.
        hideProgress();
        warningFactory.showWarningFromActivity(activity, message);
        (new Object[1])[0] = completed;
    }

}
