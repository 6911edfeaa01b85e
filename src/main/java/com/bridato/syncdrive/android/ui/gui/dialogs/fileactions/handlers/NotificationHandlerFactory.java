package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.DownloadFileAction;

/**
 * Makes the notification handler that reports the progress of one download action.
 */
public interface NotificationHandlerFactory {

    NotificationHandler createHandler(DownloadFileAction action);
}
