/*
 * Creates the "pending.db" SQLite file, version 1, with the PendingItems table. Its UNIQUE
 * fileHash column makes a second insert of the same hash fail. Any version upgrade drops the table
 * and recreates it empty, discarding pending rows.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.minonia.util.Log;

class FilePathHashtableHandlerImpl$OpenHelper extends SQLiteOpenHelper {
	final FilePathHashtableHandlerImpl owner;

	FilePathHashtableHandlerImpl$OpenHelper(FilePathHashtableHandlerImpl pThis, Context context) {
		super(context, "pending.db", null, 1);
		owner = pThis;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT UNIQUE, %s INTEGER)",
				"PendingItems", "id", "fileHash", "hashType"));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log log = owner.log;
		db.execSQL(String.format("DROP TABLE IF EXISTS %s", "PendingItems"));
		onCreate(db);
	}
}
