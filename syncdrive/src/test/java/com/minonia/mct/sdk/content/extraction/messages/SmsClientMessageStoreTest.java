/*
 * Runs the SMS message store against a fake SMS content provider backed by an in-memory SQLite
 * table. The test writes three messages, walks the ids newest first, reads back a subset that
 * includes a missing id, and counts the rows. Outgoing and incoming messages are checked for the
 * fields each keeps.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore.MessageIdIterator;
import com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore;
import com.minonia.util.LogImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmsClientMessageStoreTest {

    /** An SMS provider over an in-memory table. */
    public static class FakeSmsProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database; the columns are named as in the platform's
            // SMS table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER,"
                    + " date_sent INTEGER, type INTEGER, read INTEGER, body TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLite numbers the rowid primary key from 1, so the returned URIs end in 1, 2 and 3,
            // and the store reports these as the message ids.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update only satisfy the ContentProvider contract; they change nothing and
            // report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void writesReadsAndPagesNewestFirst() throws Exception {
        // Registers the fake provider under the "sms" authority so that the resolver given to the
        // store reaches it.
        Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
        SmsClientMessageStore store = new SmsClientMessageStore(new LogImpl(),
                RuntimeEnvironment.getApplication().getContentResolver(), 2, 2, 0);
        // Message 2 is outgoing and the others incoming; message i gets received time 1000*i and
        // sent time 900*i.
        for (int i = 1; i <= 3; i++) {
            Message message = new Message();
            message.setDirection(i == 2 ? "OUT" : "IN");
            message.setSender("+100" + i);
            message.getRecipients().add("+200" + i);
            message.setReceived(new Date(1000L * i));
            message.setSent(new Date(900L * i));
            message.setBody("body " + i);
            // Each write returns the new row's id as a string, matching the loop index.
            assertEquals(String.valueOf(i), store.write(message));
        }
        // Ids come out newest first, 3 then 2 then 1, and then the iterator is done.
        MessageIdIterator ids = store.getIdIterator();
        assertEquals("3", ids.next());
        assertEquals("2", ids.next());
        assertEquals("1", ids.next());
        assertFalse(ids.hasNext());

        // Id 9 has no row and is left out, so only two messages come back, message 2 before
        // message 1.
        List<Message> read = store.read(Arrays.asList("1", "2", "9"));
        assertEquals(2, read.size());
        Message out = read.get(0);
        assertEquals("OUT", out.getDirection());
        assertEquals("+2002", out.getRecipients().get(0));
        // 900*2 = 1800: the outgoing message keeps its sent time and its first recipient.
        assertEquals(1800L, out.getSent().getTime());
        Message in = read.get(1);
        assertEquals("+1001", in.getSender());
        // The incoming message keeps its sender, its received time of 1000*1 and its body.
        assertEquals(1000L, in.getReceived().getTime());
        assertEquals("body 1", in.getBody());
        // The count covers every row in the provider, all three written messages.
        assertEquals(3, store.getCount());
    }
}
