/*
 * Routes the CANCEL_UPLOAD broadcast to the single upload action held in a static field, which
 * startUpload sets and the upload callbacks clear when the upload ends. Without the
 * SD_CARD_REMOVED extra the broadcast cancels the whole queue through onUploadError; with that
 * extra it only pauses the queue.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.minonia.util.Log;

import javax.inject.Inject;

public class UploadFileAction$UploadBroadcastReceiver extends InjectedBroadcastReceiver {

    @Inject
    Log mLog;
    /**
     * Static, so every receiver instance sees the same registration; a broadcast that arrives
     * while it is null does nothing.
     */
    private static UploadFileAction activeUpload;

    public static void setActiveUpload(Log log, UploadFileAction action) {
        activeUpload = action;
    }

    public static void clearActiveUpload(Log log) {
        activeUpload = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (activeUpload != null && "com.bridato.syncdrive.intent.action.CANCEL_UPLOAD".equals(intent.getAction())) {
            boolean isExternalCardRemoved = intent.getBooleanExtra("SD_CARD_REMOVED", false);
            if (!isExternalCardRemoved) {
                activeUpload.onUploadError(new Exception("com.bridato.syncdrive.intent.action.CANCEL_UPLOAD"));
            } else {
                activeUpload.pauseUpload();
            }
        }
    }
}
