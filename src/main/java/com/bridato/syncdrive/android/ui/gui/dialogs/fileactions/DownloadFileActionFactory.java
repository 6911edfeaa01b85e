/*
 * Declares a factory that turns a long argument into a DownloadFileAction or an
 * OfflineAccessFileAction.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import com.bridato.syncdrive.android.ui.offline.fileactions.OfflineAccessFileAction;

public interface DownloadFileActionFactory {
    DownloadFileAction createDownloadFileAction(long itemIdsToDownload);
    OfflineAccessFileAction createOfflineAccessFileAction(long itemIdsToDownload);
}
