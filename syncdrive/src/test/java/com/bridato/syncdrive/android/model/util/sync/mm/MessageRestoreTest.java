/*
 * Drives a full SMS restore through MessageManagerImpl with hand-written fakes. The server
 * iterator yields exactly one message, the state store knows no states, and the phone-side
 * ClientMessageStore throws MessageException on every write. The FutureTask from startRestore is
 * run on the test thread, so every listener call is recorded before get() is read. The test
 * expects the task to yield false and the listener to hear only onError.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bridato.lcc.mm.model.Message;
import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageState;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A restore of the user's text messages into a phone whose message store refuses to take one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageRestoreTest {

    @Test
    public void aMessageThePhoneDoesNotTakeEndsTheRestoreWithAnError() throws Exception {
        final Message message = new Message();
        message.setId("uuid-1");
        message.setType("sms");
        message.setDirection("IN");
        // A constant received time keeps the run independent of the clock.
        message.setReceived(new Date(1700000000000L));
        ServerMessageStore server = new ServerMessageStore() {
            public MessageIterator openIterator(PauseListener l, boolean f, Date s, Date e, List<MessageType> t, String x) { return null; }
            public MessageIterator openIteratorSince(PauseListener l, boolean f, Date s, List<MessageType> t, String x) {
                return new MessageIterator() {
                    // read flips on the first next() call, so hasNext() is true exactly once and
                    // the iterator yields the single message; the CancelHandler argument is
                    // ignored.
                    boolean read;
                    public boolean hasNext() { return !read; }
                    public Message next(CancelHandler cancelHandler) { read = true; return message; }
                };
            }
            public String[] saveMessages(List<Message> list, PauseListener l, boolean f, String x) { return null; }
            public void deleteMessages(List<String> list, PauseListener l, boolean f, String x) { }
            public MessagesCounts getCounts() { return null; }
        };
        MessageStateStore stateStore = new MessageStateStore() {
            public void loadMessageIds() { }
            public void beginRestore() { }
            public MessageState findState(String id) { return null; }
            public MessageStateIterator getStateIterator() { return null; }
            public void putState(MessageState state) { }
            public void removeState(String uuid) { }
        };
        // The store is built with null and zero arguments, and its stubs return null. The test
        // relies on write, which throws MessageException for any message.
        ClientMessageStore phone = new ClientMessageStore(null, null, 0, 0, 0) {
            protected Uri getUri() { return null; }
            protected String[] getProjection() { return null; }
            protected Message toMessage(Cursor cursor) { return null; }
            public String write(Message message) throws MessageException { throw new MessageException("not written"); }
        };
        // The map holds parameters only for SMS, the one type passed to startRestore. The
        // preferences come from the Robolectric application under the name "mm".
        MessageManagerImpl manager = new MessageManagerImpl(null, null, server,
                RuntimeEnvironment.getApplication().getSharedPreferences("mm", Context.MODE_PRIVATE),
                Collections.singletonMap(MessageType.SMS, new MessageTypeParameters(phone, stateStore, null, null)));
        // Each listener call is appended as a short string, so one toString comparison checks
        // which callbacks fired, how often and in what order.
        final List<String> told = new ArrayList<String>();
        MessageManager.MessageRestoreListener listener = new MessageManager.MessageRestoreListener() {
            public void onRestoreStarted() { }
            public void onRestoreUpdated(int progress) { }
            public void onRestoreFinished(boolean success) { }
            public void onCancelled() { told.add("cancelled"); }
            public void onProgress(int calls, int messages, int callTotal, int messageTotal) { told.add(messages + " of " + messageTotal); }
            public void onComplete() { told.add("complete"); }
            public void onError() { told.add("error"); }
        };

        FutureTask<Boolean> restore = manager.startRestore(listener, true, Collections.singletonList(MessageType.SMS),
                "session", 0, 1);
        // Running the task directly on this thread makes the restore finish before the assertions,
        // with no executor or waiting.
        restore.run();

        // A result of "[error]" means that onProgress, onComplete and onCancelled were never
        // called.
        assertEquals(Boolean.FALSE, restore.get());
        assertEquals("[error]", told.toString());
    }
}
