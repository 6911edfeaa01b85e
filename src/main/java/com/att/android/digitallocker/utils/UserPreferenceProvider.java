package com.att.android.digitallocker.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.att.android.digitallocker.utils.UserPreferenceMetadata.Columns;

/**
 * Content provider over the prefssettings table that UserPreferenceMetadata reads and writes: one
 * row per user and key, so an insert replaces the value stored for the same user and key.
 */
public class UserPreferenceProvider extends ContentProvider {

    private static final String DB_NAME = "userprefs.db";
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE = "prefssettings";

    private SQLiteOpenHelper mOpenHelper = null;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DB_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Columns.USER_ID + " TEXT," + Columns.USER_PREFERENCE_KEY + " TEXT,"
                    + Columns.USER_PREFERENCE_VALUE + " TEXT,UNIQUE (" + Columns.USER_ID + ","
                    + Columns.USER_PREFERENCE_KEY + ") ON CONFLICT REPLACE);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/com.att.android.prefssettings";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mOpenHelper.getWritableDatabase().insert(DB_TABLE, null, values);
        if (rowId == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = mOpenHelper.getReadableDatabase().query(DB_TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = mOpenHelper.getWritableDatabase().update(DB_TABLE, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(DB_TABLE, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
