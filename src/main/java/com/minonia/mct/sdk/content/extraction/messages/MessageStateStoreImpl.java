/*
 * Keeps message states in the helper's table, plus an optional in-memory set of device ids that
 * lets findState skip queries for ids not stored. The set is null until loadMessageIds or
 * beginRestore runs; after that, putState and removeState keep it in step with the table. Every
 * method except getStateIterator is synchronized on the store. The iterator owns its own cursor,
 * which must be read to the end or closed.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minonia.util.Log;

import java.util.HashSet;
import java.util.Set;

import static com.minonia.mct.sdk.content.extraction.messages.MessageStateDatabaseHelper.COLUMN_ID;
import static com.minonia.mct.sdk.content.extraction.messages.MessageStateDatabaseHelper.COLUMN_TIMESTAMP;
import static com.minonia.mct.sdk.content.extraction.messages.MessageStateDatabaseHelper.COLUMN_UUID;
import static com.minonia.mct.sdk.content.extraction.messages.MessageStateDatabaseHelper.TABLE_STATES;

/**
 * Message states kept in the SQLite table of a MessageStateDatabaseHelper. Once loadMessageIds
 * has run, findState answers "not stored" from memory without a query.
 */
public class MessageStateStoreImpl implements MessageStateStore {

    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_UUID, COLUMN_TIMESTAMP};

    private final Log log;
    private final MessageStateDatabaseHelper helper;
    /**
     * Null means not loaded, and findState then queries for every id. Once set, it must hold every
     * stored id, or findState misses stored states.
     */
    private Set<String> ids;

    public MessageStateStoreImpl(Log log, MessageStateDatabaseHelper helper) {
        this.log = log;
        this.helper = helper;
    }

    @Override
    public synchronized void loadMessageIds() {
        Set<String> loaded = new HashSet<String>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE_STATES, new String[] {COLUMN_ID},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                loaded.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        // Replaces the set whole, so a reload reflects the table exactly.
        ids = loaded;
        log.d("MessageStateStoreImpl", "loaded " + loaded.size() + " message ids");
    }

    @Override
    public synchronized void beginRestore() {
        // Keeps an existing set rather than reloading, so repeated restores cost at most one load.
        if (ids == null) {
            loadMessageIds();
        }
    }

    @Override
    public synchronized MessageState findState(String id) {
        // With ids loaded, an unknown id returns null without a query. A query runs only for ids
        // in the set, or for every id before loading.
        if (id == null || (ids != null && !ids.contains(id))) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE_STATES, COLUMNS, COLUMN_ID + " = ?",
                new String[] {id}, null, null, null);
        try {
            return cursor.moveToFirst() ? toState(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public MessageStateIterator getStateIterator() {
        final Cursor cursor = helper.getReadableDatabase().query(TABLE_STATES, COLUMNS, null, null,
                null, null, COLUMN_TIMESTAMP);
        return new MessageStateIterator() {
            @Override
            public boolean hasNext() {
                // Compares count with position instead of moving the cursor, so hasNext can be
                // called repeatedly. A fresh cursor at position -1 with 2 rows gives 2 > 0, which
                // is true. Reaching the end closes the cursor.
                boolean more = !cursor.isClosed() && cursor.getCount() > cursor.getPosition() + 1;
                if (!more) {
                    close();
                }
                return more;
            }

            @Override
            public MessageState next() {
                // Expects a prior true hasNext and does not check on its own.
                cursor.moveToNext();
                return toState(cursor);
            }

            @Override
            public void close() {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        };
    }

    @Override
    public synchronized void putState(MessageState state) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, state.getId());
        values.put(COLUMN_UUID, state.getUuid());
        values.put(COLUMN_TIMESTAMP, state.getTimestamp());
        // CONFLICT_REPLACE makes a second put for the same device id overwrite its uuid and
        // timestamp, since the id column is the primary key.
        helper.getWritableDatabase().insertWithOnConflict(TABLE_STATES, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (ids != null) {
            ids.add(state.getId());
        }
    }

    @Override
    public synchronized void removeState(String uuid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The set is keyed by device id while removal goes by uuid, so the matching ids are read
        // before the delete, while the rows still exist.
        if (ids != null) {
            Cursor cursor = db.query(TABLE_STATES, new String[] {COLUMN_ID}, COLUMN_UUID + " = ?",
                    new String[] {uuid}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    ids.remove(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        db.delete(TABLE_STATES, COLUMN_UUID + " = ?", new String[] {uuid});
    }

    private static MessageState toState(Cursor cursor) {
        // Column indexes follow the COLUMNS order: id, uuid, timestamp.
        return new MessageState(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
    }
}
