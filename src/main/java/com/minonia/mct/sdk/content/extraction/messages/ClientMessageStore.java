package com.minonia.mct.sdk.content.extraction.messages;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The messages of one type as the device's provider holds them: their ids, read as messages for
 * backup, and written back on restore. Ids come newest first, pageSize at a time (all at once when
 * pageSize is 0 or less), and stop after storeLimit ids (no limit when 0 or less). Reads by id take
 * at most batchSize ids per query.
 */
public abstract class ClientMessageStore {

    /** Iterates over the device ids of the messages, newest first. */
    public interface MessageIdIterator {
        boolean hasNext();

        String next();
    }

    protected static final String ID = "_id";

    protected final Log log;
    protected final ContentResolver contentResolver;
    protected final int pageSize;
    protected final int batchSize;
    protected final int storeLimit;

    protected ClientMessageStore(Log log, ContentResolver contentResolver, int pageSize, int batchSize,
            int storeLimit) {
        this.log = log;
        this.contentResolver = contentResolver;
        this.pageSize = pageSize;
        this.batchSize = batchSize > 0 ? batchSize : 100;
        this.storeLimit = storeLimit;
    }

    /** The provider's table of this type of message. */
    protected abstract Uri getUri();

    protected abstract String[] getProjection();

    /** The message at the cursor's row, with its device id as message id. */
    protected abstract Message toMessage(Cursor cursor) throws MessageException;

    /** Writes the message to the provider and returns its new device id. */
    public abstract String write(Message message) throws MessageException;

    public MessageIdIterator getIdIterator() {
        return new MessageIdIterator() {
            private final LinkedList<String> page = new LinkedList<String>();
            private String lastId;
            private int returned;
            private boolean exhausted;

            @Override
            public boolean hasNext() {
                if (storeLimit > 0 && returned >= storeLimit) {
                    return false;
                }
                if (page.isEmpty() && !exhausted) {
                    readPage();
                }
                return !page.isEmpty();
            }

            @Override
            public String next() {
                if (!hasNext()) {
                    throw new java.util.NoSuchElementException();
                }
                returned++;
                return page.removeFirst();
            }

            private void readPage() {
                String selection = lastId == null ? null : ID + " < ?";
                String[] args = lastId == null ? null : new String[] {lastId};
                // No LIMIT: some providers refuse one in the sort order; the rest of the cursor is
                // left unread.
                Cursor cursor = contentResolver.query(getUri(), new String[] {ID}, selection, args, ID + " DESC");
                if (cursor == null) {
                    exhausted = true;
                    return;
                }
                try {
                    while ((pageSize <= 0 || page.size() < pageSize) && cursor.moveToNext()) {
                        lastId = cursor.getString(0);
                        page.add(lastId);
                    }
                    exhausted = pageSize <= 0 || page.size() < pageSize || cursor.isLast();
                } finally {
                    cursor.close();
                }
            }
        };
    }

    /** Reads the messages with the given device ids; ids no longer on the device are left out. */
    public List<Message> read(List<String> ids) throws MessageException {
        List<Message> messages = new ArrayList<Message>(ids.size());
        for (int start = 0; start < ids.size(); start += batchSize) {
            List<String> chunk = ids.subList(start, Math.min(ids.size(), start + batchSize));
            String selection = ID + " IN (" + placeholders(chunk.size()) + ")";
            Cursor cursor = contentResolver.query(getUri(), getProjection(), selection,
                    chunk.toArray(new String[chunk.size()]), ID + " DESC");
            if (cursor == null) {
                throw new MessageException("no provider for " + getUri());
            }
            try {
                while (cursor.moveToNext()) {
                    messages.add(toMessage(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return messages;
    }

    /** The number of messages on the device, at most storeLimit. */
    public int getCount() {
        Cursor cursor = contentResolver.query(getUri(), new String[] {ID}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            int count = cursor.getCount();
            return storeLimit > 0 ? Math.min(count, storeLimit) : count;
        } finally {
            cursor.close();
        }
    }

    protected final String insert(Uri uri, ContentValues values) throws MessageException {
        Uri inserted;
        try {
            inserted = contentResolver.insert(uri, values);
        } catch (SecurityException e) {
            throw denied(e);
        }
        if (inserted == null) {
            throw new MessageException("insert into " + uri + " failed");
        }
        return inserted.getLastPathSegment();
    }

    /** The failure to report when the provider refuses a write. */
    protected MessageException denied(SecurityException e) {
        return new MessageException(e);
    }

    protected static String placeholders(int count) {
        return android.text.TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    /** The time of the first date, else of the fallback, else now. */
    protected static long time(java.util.Date first, java.util.Date fallback) {
        java.util.Date date = first != null ? first : fallback;
        return date != null ? date.getTime() : System.currentTimeMillis();
    }

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    protected static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }
}
