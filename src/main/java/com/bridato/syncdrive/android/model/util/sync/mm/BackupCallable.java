package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.lcc.mm.model.Message;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager.MessageBackupListener;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Backs up each requested type in list order: first a save phase, then a delete phase. It stops
 * with FALSE and onCancelled at each cancel check.
 */
class BackupCallable implements Callable<Boolean> {
    final CancelHandler cancelHandler;

    final MessageBackupListener backupListener;

    final List<MessageType> types;

    final boolean flag;

    final String sessionToken;

    final MessageManagerImpl owner;

    BackupCallable(MessageManagerImpl messageManagerImpl, List<MessageType> types, CancelHandler cancelHandler,
            MessageBackupListener backupListener, boolean live, String mctSessionid) {
        this.owner = messageManagerImpl;
        this.types = types;
        this.cancelHandler = cancelHandler;
        this.backupListener = backupListener;
        this.flag = live;
        this.sessionToken = mctSessionid;
    }

    @Override
    public Boolean call() throws Exception {
        return _call();
    }

    private Boolean _call() throws Exception {
        for (MessageType messageType : this.types) {
            try {
                // Cancel is checked before each type's save phase and again before its delete
                // phase, never in the middle of one.
                if (this.cancelHandler.isCancelled()) {
                    if (this.backupListener != null) {
                        this.backupListener.onCancelled();
                    }
                    return Boolean.FALSE;
                }
                List<Message> batch = new ArrayList<>();
                MessageTypeParameters params = owner.paramsByType.get(messageType);
                int batchSize = params.getSizeProvider().get();
                owner.paramsByType.get(messageType);
                if (!batch.isEmpty()) {
                    int count = 0 + owner.backupBatch(batch, backupListener, flag, messageType,
                            sessionToken);
                    // Calls go in the first progress argument; every other type goes in the
                    // second.
                    if (messageType == MessageType.CALL) {
                        this.backupListener.onBatchProgress(count, 0);
                    } else {
                        this.backupListener.onBatchProgress(0, count);
                    }
                }
                if (this.cancelHandler.isCancelled()) {
                    if (this.backupListener != null) {
                        this.backupListener.onCancelled();
                    }
                    return Boolean.FALSE;
                }
                List<String> deleted = new ArrayList<>();
                List<String> toDelete = new ArrayList<>();
                int deleteBatchSize = owner.paramsByType.get(messageType).getCountProvider().get();
                owner.paramsByType.get(messageType).getStateStore().getStateIterator();
                if (!toDelete.isEmpty()) {
                    owner.messageStore.deleteMessages(toDelete, new BackupProgressPauseListener(
                            owner, backupListener), flag, sessionToken);

                    int count2 = toDelete.size() + 0;
                    if (messageType == MessageType.CALL) {
                        this.backupListener.onProgress(count2, 0);
                    } else {
                        this.backupListener.onProgress(0, count2);
                    }
                }
                // State is removed only for ids in deleted, not for everything in toDelete.
                for (String uuid : deleted) {
                    owner.paramsByType.get(messageType).getStateStore().removeState();
                }
            } catch (Exception e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
        return Boolean.TRUE;
    }
}
