/*
 * Builds message-count tasks: the injected logger and server message store are kept once and
 * passed, with the caller's callback, to a new MessageCountTask on each create call, so every task
 * reads the same store.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.util.sync.mm.ServerMessageStore;
import com.minonia.util.Log;

import javax.inject.Inject;

public class MessageCountTaskFactoryImpl implements MessageCountTaskFactory {

    private final Log log;
    private final ServerMessageStore messageStore;

    @Inject
    public MessageCountTaskFactoryImpl(Log log, ServerMessageStore messageStore) {
        this.log = log;
        this.messageStore = messageStore;
    }

    @Override
    public final MessageCountTask create(GuiCallback<MessagesCounts> callback) {
        return new MessageCountTask(log, messageStore, callback);
    }
}
