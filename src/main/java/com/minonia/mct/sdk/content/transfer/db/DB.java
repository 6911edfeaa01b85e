/*
 * SQLite database with one items table that maps a native id to a path. native_id is the primary
 * key, so each native id has at most one row.
 */
package com.minonia.mct.sdk.content.transfer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the items of a content transfer, keyed by the native id that the other device asks
 * for.
 */
public class DB extends SQLiteOpenHelper {

    public static final String DB_NAME = "mct_transfer.db";
    public static final int DB_VERSION = 1;
    public static final String TABLE_ITEMS = "items";
    public static final String COLUMN_NATIVE_ID = "native_id";
    public static final String COLUMN_PATH = "path";

    public DB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (" + COLUMN_NATIVE_ID + " TEXT PRIMARY KEY, " + COLUMN_PATH + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and creates it anew, so the stored rows are lost on
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        onCreate(db);
    }
}
