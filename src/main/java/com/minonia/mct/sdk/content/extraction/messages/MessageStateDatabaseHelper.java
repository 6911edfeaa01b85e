/*
 * Opens a per-type SQLite file with one row per backed-up message. Rows are keyed by device id,
 * and the server id is indexed for removals by uuid.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the message states of one message type; the name ("sms", "mms", "call") names the
 * database file.
 */
public class MessageStateDatabaseHelper extends SQLiteOpenHelper {

    public static final int DB_VERSION = 1;
    public static final String TABLE_STATES = "message_state";
    public static final String COLUMN_ID = "message_id";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    public MessageStateDatabaseHelper(Context context, String name) {
        // For name "sms" the file is message_state_sms.db, so each type keeps separate states.
        super(context, "message_state_" + name + ".db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_STATES + " (" + COLUMN_ID + " TEXT PRIMARY KEY, "
                + COLUMN_UUID + " TEXT, " + COLUMN_TIMESTAMP + " INTEGER)");
        db.execSQL("CREATE INDEX " + TABLE_STATES + "_" + COLUMN_UUID + " ON " + TABLE_STATES + " (" + COLUMN_UUID + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored state and leaves the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATES);
        onCreate(db);
    }
}
