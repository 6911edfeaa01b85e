package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.lcc.mm.model.Message;
import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import java.util.Date;
import java.util.List;

public interface ServerMessageStore {

    MessageIterator openIterator(PauseListener pauseListener, boolean networkAllowed, Date startDate,
            Date endDate, List<MessageType> messageTypes, String transactionId) throws MessageException;

    /**
     * A null since means no lower bound; RestoreCallable passes null when no checkpoint is stored.
     */
    MessageIterator openIteratorSince(PauseListener pauseListener, boolean networkAllowed, Date since,
            List<MessageType> messageTypes, String transactionId) throws MessageException;

    /**
     * Returns ids matching messages by index; backupBatch treats a null entry as not saved.
     */
    String[] saveMessages(List<Message> messages, PauseListener pauseListener, boolean networkAllowed,
                       String transactionId) throws MessageException;

    void deleteMessages(List<String> ids, PauseListener pauseListener, boolean networkAllowed, String transactionId) throws MessageException;

    MessagesCounts getCounts() throws MessageException;

    /** Walks the messages of a listing page by page; next fetches pages as needed. */
    interface MessageIterator {
        boolean hasNext() throws MessageException;

        /** The next message; the cancel handler stops a long download. */
        Message next(CancelHandler cancelHandler) throws MessageException;
    }

    /** Called between the requests of a long operation, where it may wait while paused. */
    interface PauseListener {
        void onPause();
    }
}
