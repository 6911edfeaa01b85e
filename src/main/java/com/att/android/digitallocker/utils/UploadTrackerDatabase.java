/*
 * Keeps a local SQLite table of files recorded per user hash, so callers can ask whether a file
 * hash was already recorded for a user. One instance is created lazily for the whole process from
 * the first Context passed in. Both public methods are synchronized on that instance, so a lookup
 * and an insert never run at the same time, and each closes the database before it returns. The
 * nested helper creates the table on first open and, on a version change, drops and rebuilds it,
 * which discards all stored rows.
 */
package com.att.android.digitallocker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UploadTrackerDatabase {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "dlut.db";
    private static final String TABLE_NAME = "dlut";
    public static final String USER_ID = "uidh";
    public static final String CONTENT_ID = "cidh";
    public static final String CONTENT_TYPE = "ct"; // content type key
    public static final String FILE_HASH = "fh";   // file hash key
    public static final String FILE_PATH = "fp";       // file path key
    /**
     * The table has no primary key and no unique constraint, so inserting the same user and file
     * hash twice stores two rows; fileHashExists only checks for a count above zero.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    USER_ID + " TEXT, " +
                    CONTENT_ID + " TEXT, " +
                    CONTENT_TYPE + " INTEGER, " +
                    FILE_HASH + " TEXT, " +
                    FILE_PATH + " TEXT);";

    private static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private DatabaseHelper mOpenHelper;
    private static final String TAG = "DigitalLocker.UploadTrackerDatabase";
    private static UploadTrackerDatabase instance;

    /**
     * The lock on the class object makes two threads calling at once share one instance; once it
     * exists, the context argument of later calls is ignored.
     */
    public static UploadTrackerDatabase getInstance(Context context) {
        synchronized (UploadTrackerDatabase.class) {
            if (instance == null) {
                instance = new UploadTrackerDatabase(context);
            }
        }
        return instance;
    }

    private UploadTrackerDatabase(Context context) {
        mOpenHelper = new DatabaseHelper(context);
    }

    /**
     * Tries to find a matching file hash for the user and returns true if found
     */
    public synchronized boolean fileHashExists(String userIdHash, String fileHash) {
        boolean result;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String[] projection = {USER_ID, FILE_HASH};
        String selection = USER_ID + " = ? AND " + FILE_HASH + " = ?";
        String[] selectionArgs = {userIdHash, fileHash};

        // Only the row count is used. For example, with two stored rows for user "u" and file hash
        // "f", count is 2 and the result is true.
        Cursor c = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, null);

        int count = c.getCount();
        result = count > 0 ? true : false;
        db.close();
        c.close();
        Log.d(TAG, "found " + count + " matches for " + fileHash);
        return result;
    }

    /**
     * Inserts a row into the database for a specific user
     */
    public synchronized void insert(String userHash, String contentHash, int contentType, String fileHash, String filePath) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues row = new ContentValues();

        row.put(USER_ID, userHash);
        row.put(CONTENT_ID, contentHash);
        row.put(CONTENT_TYPE, contentType);
        row.put(FILE_HASH, fileHash);
        row.put(FILE_PATH, filePath);
        // USER_ID is passed as the null-column hack. SQLiteDatabase.insert returns -1 on failure,
        // and here that is only logged, so callers get no signal.
        long rowId = db.insert(TABLE_NAME, USER_ID, row);

        if (rowId < 0) {
            Log.d(TAG, "error occurred inserting into " + TABLE_NAME);
        } else {
            Log.d(TAG, "successfully inserted a row into " + TABLE_NAME);
        }


        db.close();
    }

    class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            Log.w(TAG, "Creating database table " + TABLE_NAME);
            db.execSQL(TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Dropping before onCreate is needed because the create statement has no IF NOT EXISTS
            // and would fail on an existing table.
            db.execSQL(TABLE_DROP);
            onCreate(db);
        }
    }
}
