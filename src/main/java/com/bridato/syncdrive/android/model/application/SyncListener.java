/*
 * Declares the callbacks a sync component receives about backups, restores, message extraction,
 * deletion and backup, and the sync lifecycle of start, pause, resume, stop and finish. It also
 * receives step start and finish notices keyed by an int step. Implementers also answer queries:
 * whether sync is running, enabling or disabling sync, and looking up a FileAction by print-out
 * flag, by success and cancel flags, or by backup id.
 */
package com.bridato.syncdrive.android.model.application;

import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import java.util.List;

public interface SyncListener {
    boolean isSyncRunning();

    void setSyncEnabled(boolean state);

    void onMessagesExtracted(List<MessageType> messageTypes);

    void onMessagesDeleted(List<MessageType> messageTypes);

    void onMessagesBackedUp(List<MessageType> messageTypes);

    void onBackupStart();

    void onBackupComplete();

    void onBackupCancel();

    void onSyncStart();

    void onSyncMessage(String message);

    void onSyncStatusChanged(boolean wasPrintedOut, int syncFeature);

    void onSyncComplete();

    void onRestoreStart();

    void onRestoreComplete();

    void onSyncFinished();

    void onSyncResume();

    void onSyncStop();

    void onSyncPause();

    void onStepFinished(int step);

    void onStepStarted(int step);

     FileAction getFileActionForSync(boolean wasPrintedOut);

     FileAction getFileActionForState(boolean isSuccess, boolean isCancelled);

     FileAction getFileActionById(long backupId);

    void onBackupStateChanged(SyncUtils.BACKUP_STATE backupState, SyncUtils.BACKUP_INFO backupInfo, boolean isSuccess);

}
