package com.bridato.syncdrive.android.model.util.sync.mm;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.bridato.lcc.mm.model.Message;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;

import java.util.concurrent.CancellationException;

/**
 * Iterator returned by openIteratorSince. Each message from the wrapped iterator passes through
 * downloadAttachments before it is handed out.
 */
class ServerMessageStoreImpl$1 implements ServerMessageStore.MessageIterator {
    final ServerMessageStoreImpl store;
    final ServerMessageStore.MessageIterator iterator;
    final ServerMessageStore.PauseListener pauseListener;
    final boolean isRoaming;
    final String token;
    
    ServerMessageStoreImpl$1(ServerMessageStoreImpl store, ServerMessageStore.MessageIterator iterator, ServerMessageStore.PauseListener pauseListener, boolean isRoaming, String token) {
        super();
        this.store = store;
        this.iterator = iterator;
        this.pauseListener = pauseListener;
        this.isRoaming = isRoaming;
        this.token = token;
    }

    @Override
    public final boolean hasNext() throws MessageException {
        return this.iterator.hasNext();
    }

    @Override
    public final Message next(CancelHandler cancelHandler) throws MessageException {
        Message msg = this.iterator.next(cancelHandler);
        if (this.store.downloadAttachments(msg, cancelHandler, this.pauseListener, this.isRoaming, this.token)) {
            return msg;
        }
        // nextMessage cannot return "no message", so a cancel seen while downloading surfaces as
        // CancellationException.
        throw new CancellationException();
    }
}
