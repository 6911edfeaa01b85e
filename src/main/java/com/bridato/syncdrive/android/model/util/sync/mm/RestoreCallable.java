/*
 * Restores messages from the server store into the phone's per-type stores, resuming from the time
 * of the last restored message when an earlier run stopped midway. It opens a server iterator from
 * the saved since time, maps each message's type string to a MessageType, and for requested types
 * writes it to the phone, saves its time in prefs and records a state linking the phone id to the
 * message's own id. Counters in shared one-element arrays drive onProgress and are read by
 * RestorePauseListener. Cancel, CancellationException or any other failure returns false with the
 * matching listener call; success clears since and returns true.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.lcc.mm.model.Message;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;
import com.bridato.syncdrive.android.model.util.sync.mm.MessageManager.MessageRestoreListener;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore.MessageIterator;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.exceptions.NotDefaultSmsAppException;
import com.minonia.mct.sdk.content.extraction.messages.MessageState;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import android.content.SharedPreferences;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

class RestoreCallable implements Callable<Boolean> {
    final CancelHandler cancelHandler;

    /**
     * Passed to the server store as its networkAllowed argument.
     */
    final boolean flag;

    final List<MessageType> types;

    final String sessionToken;

    final int callTotal;

    final int smsTotal;

    final MessageRestoreListener restoreListener;

    /**
     * One-element arrays so RestorePauseListener, reading them through this object, sees the
     * counts made here.
     */
    final int[] callCount;

    final int[] smsCount;

    final MessageManagerImpl owner;

    RestoreCallable(MessageManagerImpl messageManagerImpl, CancelHandler cancelHandler,
            MessageRestoreListener restoreListener, int[] smsCount, boolean live, List<MessageType> types,
            String mctSessionid, int[] callCount, int totalCalls, int totalMessages
            ) {
        this.owner = messageManagerImpl;
        this.cancelHandler = cancelHandler;
        this.restoreListener = restoreListener;
        this.smsCount = smsCount;
        this.flag = live;
        this.types = types;
        this.sessionToken = mctSessionid;
        this.callCount = callCount;
        this.callTotal = totalCalls;
        this.smsTotal = totalMessages;
    }

    @Override
    public Boolean call() {
        return _call();
    }

    private Boolean _call() {
        try {
            long lastRestoredTime;
            if (cancelHandler.isCancelled()) {
                if (restoreListener != null) {
                    restoreListener.onCancelled();
                }
                return Boolean.FALSE;
            }
            lastRestoredTime = owner.prefs.getLong("since", -1);
            // -1 is the default for a missing key and gives a null since; a stored time such as
            // 1000 becomes new Date(1000).
            Date since = lastRestoredTime != -1 ? new Date(lastRestoredTime) : null;
            MessageIterator messageStoreIt = owner.messageStore.openIteratorSince(new RestorePauseListener(
                    this), flag, since, types, sessionToken);
            while (messageStoreIt.hasNext()) {
                if (cancelHandler.isCancelled()) {
                    if (smsCount[0] > 0) {
                        owner.paramsByType.get(MessageType.SMS);
                    }
                    if (restoreListener != null) {
                        restoreListener.onCancelled();
                    }
                    return Boolean.FALSE;
                }
                try {
                    Message message = messageStoreIt.next(cancelHandler);
                    MessageType messageType = null;
                    // Type strings match MessageType names ignoring case, e.g. "sms" gives SMS; an
                    // unmatched string leaves null, which the contains check below rejects unless
                    // types holds null.
                    for (MessageType current : MessageType.values()) {
                        if (current.toString().equalsIgnoreCase(message.getType())) {
                            messageType = current;
                            break;
                        }
                    }
                    if (types.contains(messageType)) {
                        MessageTypeParameters params = owner.paramsByType.get(messageType);
                        MessageStateStore stateStore = params.getStateStore();
                        stateStore.beginRestore();
                        try {
                            String messageUUID = message.getId();
                            long messageTime = -1;
                            // Incoming messages use their received time and outgoing ones their
                            // sent time; any other direction keeps -1, and the
                            // IllegalStateException ends the whole restore through onError.
                            if (message.getDirection().equalsIgnoreCase(MessageDirection.IN.toString())) {
                                messageTime = message.getReceived().getTime();
                            } else if (message.getDirection().equalsIgnoreCase(MessageDirection.OUT.toString())) {
                                messageTime = message.getSent().getTime();
                            }
                            if (messageTime == -1) {
                                throw new IllegalStateException();
                            }
                            // The message goes into the phone's store; its state keeps the two ids.
                            String localId = params.getClientStore().write(message);
                            // since is committed after every write, so a run stopped later resumes
                            // from this message's time rather than from the start.
                            SharedPreferences.Editor editor = owner.prefs.edit();
                            editor.putLong("since", messageTime);
                            editor.commit();
                            stateStore.putState(new MessageState(localId, messageUUID, messageTime));
                        } catch (NotDefaultSmsAppException e) {
                            throw e;
                        } catch (MessageException e2) {
                            throw e2;
                        }
                        // Calls raise callCount, SMS and MMS raise smsCount, and any other
                        // requested type is written without being counted.
                        if (messageType == MessageType.CALL) {
                            callCount[0] = callCount[0] + 1;
                        } else if (messageType == MessageType.SMS || messageType == MessageType.MMS) {
                            smsCount[0] = smsCount[0] + 1;
                        }
                        if (restoreListener != null) {
                            restoreListener.onProgress(callCount[0], smsCount[0], callTotal, smsTotal);
                        }
                    }
                } catch(OSGDownloadException e){
                    // unable to fetch this message, move onto next message
                }    
            }
            if (smsCount[0] > 0) {
                owner.paramsByType.get(MessageType.SMS);
            }
            if (restoreListener != null) {
                restoreListener.onComplete();
            }
            // Removing since after a full pass makes the next restore open the iterator with a
            // null date.
            SharedPreferences.Editor editor = owner.prefs.edit();
            editor.remove("since");
            editor.commit();
            return Boolean.TRUE;
        } catch (CancellationException e3) {
            if (restoreListener != null) {
                restoreListener.onCancelled();
            }
            return Boolean.FALSE;
        } catch (Exception e4) {
            if (restoreListener != null) {
                restoreListener.onError();
            }
            return Boolean.FALSE;
        }
    }
}
