/*
 * Serves one private SQLite table of additional field values as a ContentProvider. Query, update
 * and delete ignore the URI and pass projection, selection and values straight to the table, so
 * TAdditionalField supplies every condition; insert uses the URI only to build the new row's URI.
 */
package com.vallevel.sync.client.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the TAdditionalField values (one table; selections come from TAdditionalField).
 */
public class AdditionalFieldProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database file is only opened or created at the first getReadableDatabase or
        // getWritableDatabase call.
        helper = new SQLiteOpenHelper(getContext(), "additionalfields.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // With ON CONFLICT REPLACE, inserting a second row for the same database id and
                // contact id deletes the old row and stores the new one under a fresh _id instead
                // of failing.
                db.execSQL("CREATE TABLE " + TAdditionalField.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + TAdditionalField.DB_ID + " INTEGER, " + TAdditionalField.CONTACT_ID + " TEXT, "
                        + TAdditionalField.VERSION + " INTEGER, " + TAdditionalField.HASH_CODE + " TEXT, UNIQUE("
                        + TAdditionalField.DB_ID + "," + TAdditionalField.CONTACT_ID + ") ON CONFLICT REPLACE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TAdditionalField.TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.vallevel.additionalfield";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TAdditionalField.TABLE, null, values);
        // A failed insert returns -1 and yields null; row 7 yields the request URI ending in /7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TAdditionalField.TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TAdditionalField.TABLE, values, selection, selectionArgs);
    }

}
