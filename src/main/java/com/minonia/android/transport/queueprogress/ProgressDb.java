/*
 * Opens or creates queue_progress.db and defines its single progress table. Each row has an
 * autoincrement id, a queue id, a data type, a data id and a blob.
 */
package com.minonia.android.transport.queueprogress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the "progress" table that QueueProgressStorageImpl reads and writes.
 */
class ProgressDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "queue_progress.db";
    private static final int DB_VERSION = 1;

    ProgressDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE progress (_id INTEGER PRIMARY KEY AUTOINCREMENT, queue_id INTEGER, data_type INTEGER,"
                + " data_id INTEGER, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it, so all stored progress is lost whenever
        // DB_VERSION rises.
        db.execSQL("DROP TABLE IF EXISTS progress");
        onCreate(db);
    }
}
