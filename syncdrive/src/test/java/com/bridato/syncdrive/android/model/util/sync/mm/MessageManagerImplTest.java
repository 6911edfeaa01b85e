/*
 * Exercises MessageManagerImpl.backupBatch with in-memory fakes. The server fake answers a
 * two-message save with one UUID and one null, and the state store fake records every state it is
 * given. The test expects three things: the batch size as the return value, a stored state only
 * for the message the server accepted, and the batch list emptied afterwards.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridato.lcc.mm.model.Message;
import com.bridato.lcc.mm.model.MessagesCounts;
import com.minonia.mct.sdk.content.extraction.messages.MessageState;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class MessageManagerImplTest {

    @Test
    public void backupBatchKeepsStateOnlyOfSavedMessages() throws Exception {
        final List<MessageState> states = new ArrayList<MessageState>();
        // Only putState does anything here; the captured states list is what the assertions
        // inspect, so the other methods are no-ops or return null.
        MessageStateStore stateStore = new MessageStateStore() {
            public void loadMessageIds() { }
            public void beginRestore() { }
            public MessageState findState(String id) { return null; }
            public MessageStateIterator getStateIterator() { return null; }
            public void putState(MessageState state) { states.add(state); }
            public void removeState(String uuid) { }
        };
        ServerMessageStore server = new ServerMessageStore() {
            public MessageIterator openIterator(PauseListener l, boolean f, Date s, Date e, List<MessageType> t, String x) { return null; }
            public MessageIterator openIteratorSince(PauseListener l, boolean f, Date s, List<MessageType> t, String x) { return null; }
            // The answer is positional: index 0 pairs with message "1" and carries a UUID, while
            // index 1 pairs with message "2" and is null, which the test expects to produce no
            // state.
            public String[] saveMessages(List<Message> list, PauseListener l, boolean f, String x) { return new String[] {"uuid-1", null}; }
            public void deleteMessages(List<String> list, PauseListener l, boolean f, String x) { }
            public MessagesCounts getCounts() { return null; }
        };
        MessageTypeParameters params = new MessageTypeParameters(null, stateStore, null, null);
        MessageManagerImpl manager = new MessageManagerImpl(null, null, server, null,
                Collections.singletonMap(MessageType.SMS, params));
        List<Message> batch = new ArrayList<Message>();
        for (String id : new String[] {"1", "2"}) {
            Message message = new Message();
            message.setId(id);
            batch.add(message);
        }

        // The expected count equals the batch size, 2, not the number of states kept, 1.
        assertEquals(2, manager.backupBatch(batch, null, true, MessageType.SMS, "session"));
        assertEquals(1, states.size());
        assertEquals("1", states.get(0).getId());
        assertEquals("uuid-1", states.get(0).getUuid());
        assertTrue(batch.isEmpty());
    }
}
