/*
 * Builds backup and restore tasks over per-type phone and state stores and a server store, and
 * counts what a backup still has to do. startBackup and startRestore only construct a FutureTask
 * around a BackupCallable or RestoreCallable plus a one-element cancel array; the caller must run
 * or submit it, and the callables reach paramsByType, messageStore and prefs through this owner.
 * backupBatch is the upload step BackupCallable calls per batch, and the states it records are
 * what make getCount and later backups skip a message. The counting methods return 0 when the
 * needed permission is missing.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import android.content.SharedPreferences;

import com.bridato.lcc.mm.model.Message;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore.MessageIdIterator;
import com.minonia.mct.sdk.content.extraction.messages.MessageState;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore.MessageStateIterator;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class MessageManagerImpl implements MessageManager {

    /**
     * Set by field injection after the constructor returns, so it must not be read in the
     * constructor.
     */
    @Inject
    PermissionManager mPermissionManager;

    /**
     * Parameters for each message type
     */
    final Map<MessageType, MessageTypeParameters> paramsByType;

    /**
     * Server side message store used for backup and restore
     */

     final ServerMessageStore messageStore;

    /**
     * Shared preferences store
     */
    final SharedPreferences prefs;

    /*
     * Config manager for configuration values
     */
    final ApiConfigManager configManager;
    
    private final Log log;
    
    @Inject
    public MessageManagerImpl(ApiConfigManager apiConfigManager,
            Log log,
            ServerMessageStore messageStore,
            @Named("mm") SharedPreferences prefs,
            Map<MessageType, MessageTypeParameters> paramsByType) {
        super();
        this.configManager = apiConfigManager;
        this.log = log;
        this.messageStore = messageStore;
        this.prefs = prefs;
        this.paramsByType = paramsByType;
    }
    
    /**
     * The lock covers only building the task; the callable runs later without holding this
     * manager's lock.
     */
    @Override
    public final synchronized FutureTask<Boolean> startRestore(MessageRestoreListener listener, boolean live,
            List<MessageType> types, String mctSessionid, int totalCalls, int totalMessages) {

        // These one-element arrays let the callable, its pause listener and the future share
        // mutable values; both counters start at zero for each restore.
        final boolean[] isCancelled = new boolean[] {false};
        final int[] callCount = new int[] {0};
        final int[] smsCount = new int[] {0};
        final CancelHandler cancelHandler = new FlagCancelHandler(isCancelled);
        RestoreCallable restoreTask = new RestoreCallable(this, cancelHandler, listener, smsCount,
                        live, types, mctSessionid, callCount, totalCalls, totalMessages);
        FutureTask<Boolean> task = new RestoreFutureTask(this, restoreTask, isCancelled);

        return task;
    }

    @Override
    public final synchronized FutureTask<Boolean> startBackup(MessageBackupListener listener, boolean live,
            List<MessageType> types, String mctSessionid) {

        // Nothing runs here; cancel on the returned task sets isCancelled[0], and the same array
        // is handed to FlagCancelHandler for the callable's checks.
        final boolean[] isCancelled = new boolean[] {false};
        final CancelHandler cancelHandler = new FlagCancelHandler(isCancelled);
        BackupCallable backupTask = new BackupCallable(this, types, cancelHandler, listener,
                live, mctSessionid); 
        FutureTask<Boolean> task = new BackupFutureTask(this, backupTask, isCancelled);

        return task;

    }

    /**
     * A backup of the given types whose end (success or not) is told per type to progress.
     */
    @Override
    public final FutureTask<Boolean> createSyncTask(final ContentProgress progress, boolean live,
            final List<MessageType> types, String mctSessionid) {
        // Only onBackupFinished and onCancelled act; batch and item progress are dropped.
        return startBackup(new MessageBackupListener() {
            public void onBackupStarted() {
            }

            public void onBackupUpdated(int progressValue) {
            }

            public void onBackupFinished(boolean success) {
                for (MessageType type : types) {
                    progress.onSyncStatus(type, success);
                }
            }

            // A cancel reaches progress as a false status for every requested type.
            public void onCancelled() {
                onBackupFinished(false);
            }

            public void onBatchProgress(int calls, int messages) {
            }

            public void onProgress(int calls, int messages) {
            }
        }, live, types, mctSessionid);
    }

    /**
     * Answers false for every type.
     */
    @Override
    public final synchronized  boolean isRestoreSupported(MessageType filetype) {
        paramsByType.get(filetype);
        return false;
    }

    @Override
     public final synchronized int getCount(MessageType filetype) {
        /*
         * Without the permission there is nothing to count
         */
        if (filetype != MessageType.CALL && !mPermissionManager.hasSmsPermissions()) {
            return 0;
        }
        if (filetype == MessageType.CALL && !mPermissionManager.hasPhoneStatePermissions()) {
            return 0;
        }
        // With phone ids a, b, c and states for b, c and d, a is still to upload and d still to
        // delete, so the count is 2.
        MessageTypeParameters params = paramsByType.get(filetype);
        int count = 0;
        params.getStateStore().loadMessageIds();
        // Messages of the phone with no stored state are still to be backed up.
        Set<String> clientIds = new HashSet<String>();
        MessageIdIterator idIterator = params.getClientStore().getIdIterator();
        while (idIterator.hasNext()) {
            String id = idIterator.next();
            clientIds.add(id);
            if (paramsByType.get(filetype).getStateStore().findState(id) == null) {
                count++;
            }
        }
        // States whose message left the phone are still to be deleted on the server.
        MessageStateIterator stateIterator = paramsByType.get(filetype).getStateStore().getStateIterator();
        while (stateIterator.hasNext()) {
            if (!clientIds.contains(stateIterator.next().getId())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final synchronized int getMessageCount(MessageType filetype) {
        // As in getCount, calls need phone-state permission and all other types SMS permission;
        // the result counts every phone id, backed up or not.
        if (filetype == MessageType.CALL ? !mPermissionManager.hasPhoneStatePermissions()
                : !mPermissionManager.hasSmsPermissions()) {
            return 0;
        }
        int count = 0;
        MessageIdIterator idIterator = paramsByType.get(filetype).getClientStore().getIdIterator();
        while (idIterator.hasNext()) {
            idIterator.next();
            count++;
        }
        return count;
    }

    /**
     * Answers true for every type once its state store has loaded its ids; a type missing from
     * paramsByType throws instead.
     */
    @Override
    public final synchronized boolean isBackupSupported(MessageType filetype) {
        MessageTypeParameters params = paramsByType.get(filetype);
        params.getStateStore().loadMessageIds();
        paramsByType.get(filetype).getStateStore().findState(null);
        return true;
    }

    /**
     * Backup Batch of given message
     * 
     * @param batch
     * @param listener
     * @param live
     * @param messageType
     * @param mctSessionID
     * @return count
     */
    final int backupBatch(List<Message> batch, MessageBackupListener listener, boolean live,
            MessageType messageType, String mctSessionID) throws MessageException {
        int count = 0;
        // saveMessages returns ids aligned by index with batch; a null entry gets no state, so
        // that message is offered again on the next run.
        String[] messageIds = messageStore.saveMessages(batch, new NoOpPauseListener(), 
                live, mctSessionID);
        for (int i = 0; i < batch.size(); i++) {
            // count rises for every entry, saved or not, so it always ends equal to batch.size().
            count++;
            if(messageIds[i] !=null){
                MessageTypeParameters params = paramsByType.get(messageType);
                MessageStateStore stateStore = params.getStateStore();
                String id =batch.get(i).getId();
                // The state pairs the phone id with the returned id and the save time;
                // BackupCallable and getCount skip any phone id that has a state.
                MessageState state = new MessageState(id, messageIds[i], System.currentTimeMillis());
                stateStore.putState(state);
            }
        }
        // BackupCallable reuses one list across a type's batches, so clearing here keeps the next
        // batch from resending these messages.
        batch.clear();
        return count;
    }
}
