/*
 * Backs up the phone's messages of each requested type to the server store, then deletes on the
 * server those whose phone message is gone. For each type it takes the owner's per-type parameters
 * and uploads phone ids that have no saved state in batches through backupBatch, which records a
 * state for each saved message. It then compares every state with the phone's ids and sends the
 * uuids of orphaned states to deleteMessages before dropping those states. A cancel calls
 * onCancelled and yields false; a full pass calls onBackupFinished(true) and yields true.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.lcc.mm.model.Message;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager.MessageBackupListener;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore.MessageIdIterator;
import com.minonia.mct.sdk.content.extraction.messages.MessageState;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore.MessageStateIterator;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

class BackupCallable implements Callable<Boolean> {
    final CancelHandler cancelHandler;

    final MessageBackupListener backupListener;

    final List<MessageType> types;

    /**
     * Passed on as the server store's networkAllowed argument for uploads and deletions.
     */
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
                if (this.cancelHandler.isCancelled()) {
                    if (this.backupListener != null) {
                        this.backupListener.onCancelled();
                    }
                    return Boolean.FALSE;
                }
                // One list serves every batch of this type; backupBatch clears it after each
                // upload, so earlier batches are not sent again.
                List<Message> batch = new ArrayList<>();
                MessageTypeParameters params = owner.paramsByType.get(messageType);
                int batchSize = params.getSizeProvider().get();
                // The state store loads its ids before the findState calls below, the same order
                // getCount keeps.
                params.getStateStore().loadMessageIds();
                // Messages of the phone with no stored state go up, batchSize of them at a time.
                MessageIdIterator ids = params.getClientStore().getIdIterator();
                while (ids.hasNext() && !this.cancelHandler.isCancelled()) {
                    List<String> newIds = new ArrayList<>();
                    // Ids that already have a state are skipped without counting toward the batch,
                    // so with batchSize 50 and 120 stateless ids the reads go out as 50, 50 and
                    // 20.
                    while (ids.hasNext() && newIds.size() < batchSize) {
                        String id = ids.next();
                        if (params.getStateStore().findState(id) == null) {
                            newIds.add(id);
                        }
                    }
                    batch.addAll(params.getClientStore().read(newIds));
                if (!batch.isEmpty()) {
                    // count is the whole batch size, saved or not; calls are reported as the first
                    // progress argument and every other type as the second.
                    int count = 0 + owner.backupBatch(batch, backupListener, flag, messageType,
                            sessionToken);
                    if (this.backupListener != null && messageType == MessageType.CALL) {
                        this.backupListener.onBatchProgress(count, 0);
                    } else if (this.backupListener != null) {
                        this.backupListener.onBatchProgress(0, count);
                    }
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
                // States whose message left the phone are deleted on the server.
                Set<String> clientIds = new HashSet<>();
                // All phone ids go into a set first so that each state's check below is a
                // constant-time contains.
                for (MessageIdIterator all = params.getClientStore().getIdIterator(); all.hasNext();) {
                    clientIds.add(all.next());
                }
                MessageStateIterator states = owner.paramsByType.get(messageType).getStateStore().getStateIterator();
                while (states.hasNext()) {
                    MessageState state = states.next();
                    // With phone ids a, b, c and states for b and d, only d's uuid is queued.
                    if (!clientIds.contains(state.getId())) {
                        toDelete.add(state.getUuid());
                    }
                }
                if (!toDelete.isEmpty()) {
                    owner.messageStore.deleteMessages(toDelete, new NoOpPauseListener(), flag, sessionToken);

                    deleted.addAll(toDelete);
                    int count2 = toDelete.size() + 0;
                    if (this.backupListener != null && messageType == MessageType.CALL) {
                        this.backupListener.onProgress(count2, 0);
                    } else if (this.backupListener != null) {
                        this.backupListener.onProgress(0, count2);
                    }
                }
                // States are removed only after deleteMessages returns; if it throws they stay,
                // and the next run queues them again.
                for (String uuid : deleted) {
                    owner.paramsByType.get(messageType).getStateStore().removeState(uuid);
                }
            } catch (Exception e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
        if (this.backupListener != null) {
            this.backupListener.onBackupFinished(true);
        }
        return Boolean.TRUE;
    }
}
