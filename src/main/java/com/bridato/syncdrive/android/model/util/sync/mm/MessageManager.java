package com.bridato.syncdrive.android.model.util.sync.mm;

import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.mct.sdk.interfaces.ContentProgress;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Interface definition for managing Message(Calllogs/sms) backup or Restore.
 */
public interface MessageManager {

    /**
     * Listener passed to startBackup. It is notified as the backup starts, progresses and
     * finishes.
     */
    public interface MessageBackupListener {

        public void onBackupStarted();

        public void onBackupUpdated(int progress);

        /**
         * success tells whether the backup completed.
         */
        public void onBackupFinished(boolean success);

        public void onCancelled();

        /** Messages saved on the server: calls first, other types second. */
        public void onBatchProgress(int calls, int messages);

        /** Messages deleted on the server: calls first, other types second. */
        public void onProgress(int calls, int messages);

    }

    /**
     * Listener passed to startRestore. It is notified as the restore starts, progresses and
     * finishes.
     */
    public interface MessageRestoreListener {

        public void onRestoreStarted();

        public void onRestoreUpdated(int progress);

        /**
         * success tells whether the restore completed.
         */
        public void onRestoreFinished(boolean success);

        public void onCancelled();

        public void onProgress(int calls, int messages, int callTotal, int messageTotal);

        public void onComplete();

        public void onError();

    }

    /**
     * Implementation should provide support for a specific Type of Message available on the Device.
     * 
     * @param msgType Type of Message (SMS,MMS,...)
     * @return Flag TRUE to support Value FALSE to unsupported
     * @see MessageType
     */
    public boolean isBackupSupported(MessageType msgType);

    /**
     * Implementation should provide support for a specific Type of Message available on the Device.
     * 
     * @param msgType Type of Message (SMS,MMS,...)
     * @return Flag TRUE to support Value FALSE to unsupported
     * @see MessageType
     */
    public boolean isRestoreSupported(MessageType msgType);

    /**
     * getCount will return the count of specific message type still to sync: messages of the
     * device not backed up yet, and backed-up ones that left the device.
     * 
     * @param msgType Type of Message (SMS,MMS,...)
     * @return number of messages to sync
     * @see MessageType
     */
    public int getCount(MessageType msgType);

    /** The number of messages of the type stored on the device (0 without the permission). */
    int getMessageCount(MessageType msgType);
    
    /**
     * Returns valid instance of {@link FutureTask} for a thread that starts the backup. 
     * Callback {@link MessageBackupListener} gets notified for updates of backup instance.
     * @param backupListener Callback.
     * @param isCellularAllowed flag applies restriction to network
     * @param msgList List of MessageType
     * @param transactionId id
     * @return Future object of Task
     */
    FutureTask<Boolean> createSyncTask(ContentProgress progress,
            boolean isCellularAllowed, List<MessageType> msgList, String transactionId);

    FutureTask<Boolean> startBackup(MessageBackupListener backupListener, 
            boolean isCellularAllowed, List<MessageType> msgList, String transactionId);
    
    /**
     * Returns valid instance of {@link FutureTask} for a thread that starts the restore.
     * Callback {@link MessageRestoreListener} gets notified for updates of restore instance.
     * @param restoreListener Callback.
     * @param isCellularAllowed flag applies restriction to network
     * @param msgList List of MessageType
     * @param transactionId id
     * @return Future object of Task
    */
    FutureTask<Boolean> startRestore(MessageRestoreListener restoreListener, 
            boolean isCellularAllowed, List<MessageType> msgList, String transactionId, int offset, int limit);
}
