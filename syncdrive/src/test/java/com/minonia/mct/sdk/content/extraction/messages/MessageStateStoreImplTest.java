/*
 * Checks the message state store on a Robolectric SQLite database: put replaces by message id,
 * removal goes by uuid, the data stays in the database, and iteration runs by timestamp.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore.MessageStateIterator;
import com.minonia.util.LogImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageStateStoreImplTest {

    /**
     * Each call opens a new store over the database named "sms", so two stores in one test share
     * the same rows.
     */
    private MessageStateStore newStore() {
        return new MessageStateStoreImpl(new LogImpl(),
                new MessageStateDatabaseHelper(RuntimeEnvironment.getApplication(), "sms"));
    }

    @Test
    public void putFindReplaceAndRemoveByServerId() {
        MessageStateStore store = newStore();
        store.putState(new MessageState("1", "u1", 10L));
        store.putState(new MessageState("2", "u'2", 5L));
        // Same id "1" as the first put, so the state is replaced: the lookup below gets uuid u3
        // and timestamp 20.
        store.putState(new MessageState("1", "u3", 20L));
        // Called after the puts and before the lookups.
        store.loadMessageIds();
        assertEquals("u3", store.findState("1").getUuid());
        assertNull(store.findState("3"));

        // Removal goes by uuid, not by id, and the apostrophe in u'2 checks that the value is
        // passed safely in the SQL.
        store.removeState("u'2");
        assertNull(store.findState("2"));
        // a second store over the same database sees what the first wrote
        MessageStateStore other = newStore();
        assertEquals(20L, other.findState("1").getTimestamp());
    }

    @Test
    public void iteratesOldestFirst() {
        MessageStateStore store = newStore();
        store.putState(new MessageState("a", "ua", 30L));
        // Inserted after a, with an older timestamp (10 against 30), so the iterator must follow
        // timestamp, not insertion order.
        store.putState(new MessageState("b", "ub", 10L));
        MessageStateIterator it = store.getStateIterator();
        assertEquals("b", it.next().getId());
        assertEquals("a", it.next().getId());
        assertFalse(it.hasNext());
    }
}
