/*
 * Creates and versions the SQLite database "state.db" that holds saved activity state. Its one
 * table keys rows by an integer id and stores an action name, an app-version hash and a serialized
 * data blob.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minonia.util.Log;

class ActivityStateHandler$OpenHelper extends SQLiteOpenHelper {
    final ActivityStateHandler handler;

    ActivityStateHandler$OpenHelper(ActivityStateHandler activityStateHandler, Context context) {
        // The database is at schema version 4. Opening a file created with a lower version runs
        // onUpgrade.
        super(context, "state.db", (SQLiteDatabase.CursorFactory) null, 4);
        this.handler = activityStateHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s STRING, %s INTEGER, %s BLOB)", "ActivityState", "id", "actionName", "appVersionHash", "actionData"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log log = this.handler.log;
        // An upgrade does not migrate old rows: the table is dropped and rebuilt empty, so any
        // saved state is lost.
        database.execSQL(String.format("DROP TABLE IF EXISTS %s", "ActivityState"));
        onCreate(database);
    }
}
