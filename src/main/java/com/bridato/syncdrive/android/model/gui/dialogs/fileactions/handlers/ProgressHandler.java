package com.bridato.syncdrive.android.model.gui.dialogs.fileactions.handlers;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

/**
 * Shows the progress of a running download (a notification) and its end.
 */
public interface ProgressHandler {

    /** A non-null name starts a new item; null keeps the current one. */
    void startProgress(String itemName);

    void onFinished();

    void onProgress(int progress);

    void onProgress(int progress, String fileName, String status);

    void updateTitle(String fileName);

    void onPartiallyFinished(Path path);

    void finishWithMessage(String message);

    void cancelNotification(boolean suppressed);

    void onError(String errCode);

    void showSettingsChangedDialog();
}
