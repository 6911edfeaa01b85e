/*
 * Opens the single SQLite file that caches share data, through one lazily built helper shared by
 * every caller. On first creation it builds six tables, each carrying a share_uid text column. On
 * any version upgrade it drops all six and rebuilds them, so cached rows are discarded rather than
 * migrated.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CsDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Volatile so that a thread which skips the lock in getInstance still sees a fully constructed
	 * helper.
	 */
	private static volatile CsDatabaseHelper instance = null;
	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes the next open run onUpgrade,
	 * which empties every table.
	 */
	private static final int VERSION = 19;

	/**
	 * The factory and version arguments are not passed on: the superclass always receives a null
	 * factory and VERSION.
	 */
	private CsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null/* CursorFactory */, VERSION);
	}

	/**
	 * Double-checked locking means only the first call builds the helper, so later calls get that
	 * same instance whatever context they pass.
	 */
	public static CsDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (CsDatabaseHelper.class) {
				if (instance == null) {
					instance = new CsDatabaseHelper(context, CsDatabaseHelper$Tables.SHARE_DATABASE, null/* CursorFactory */, VERSION);
				}
			}
		}
		return instance;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when the database file has no schema yet. The members table is keyed by a text
		// _uid, while the other five use an autoincrementing integer key.
		String CREATE_TABLE_RESOURCES = "CREATE TABLE resources(uid INTEGER PRIMARY KEY AUTOINCREMENT,resource_uid TEXT NOT NULL,"
                   + "share_uid TEXT,direction TEXT NOT NULL,type TEXT,subtype TEXT,mime_type TEXT,location TEXT,resource_id TEXT,"
                   + "size INTEGER NOT NULL DEFAULT 0,name TEXT,resource_last_modified_date DATETIME,"
                   + "content_token TEXT)";
		String CREATE_TABLE_SHARES = "CREATE TABLE shares(uid INTEGER PRIMARY KEY AUTOINCREMENT,share_uid TEXT NOT NULL,name TEXT,repo_id TEXT,"
                 + "total_members_count INTEGER NOT NULL DEFAULT 0,"
                 + "total_resource_count INTEGER NOT NULL DEFAULT 0,expires_in INTEGER,expiration_date DATETIME,creation_date DATETIME,"
                 + "last_modified_date DATETIME,repo_modified_date DATETIME,invitation_date DATETIME,visibility TEXT,public_invite_key TEXT,"
                 + "inbound_last_modified TEXT,is_viewed INTEGER NOT NULL DEFAULT 0,owners TEXT,refreshed INTEGER NOT NULL DEFAULT 1,"
                 + "max_size INTEGER NOT NULL DEFAULT -1,direction TEXT NOT NULL)";
        String CREATE_TABLE_MEMBERS = "CREATE TABLE members(_uid TEXT NOT NULL PRIMARY KEY,share_uid TEXT,first_name TEXT,"
                 + "last_name TEXT,phone_number INTEGER,email_address TEXT,membership_status TEXT,contact_guid TEXT,group_guid TEXT,"
                 + "is_viewed INTEGER NOT NULL DEFAULT 0,permission TEXT,invite_key TEXT)";
        String CREATE_TABLE_OWNERS = "CREATE TABLE owners(_uid INTEGER PRIMARY KEY AUTOINCREMENT,share_uid TEXT,direction TEXT NOT NULL,"
                 + "first_name TEXT,last_name TEXT,phone_number INTEGER,email_address TEXT)";
        String CREATE_TABLE_LINKS = "CREATE TABLE links(_uid INTEGER PRIMARY KEY AUTOINCREMENT,source TEXT,share_uid TEXT,"
                 + "direction TEXT NOT NULL,resource_id TEXT,rel TEXT,href TEXT)";
        String CREATE_TABLE_SSG = "CREATE TABLE resourceSummaryGroup(_uid INTEGER PRIMARY KEY AUTOINCREMENT,share_uid TEXT,"
                 + "direction TEXT NOT NULL,type TEXT,subtype TEXT,resource_id TEXT,count INTEGER NOT NULL DEFAULT 0)";
		
		// No table declares a foreign key, so the order of these six statements does not matter.
		db.execSQL(CREATE_TABLE_RESOURCES);
		db.execSQL(CREATE_TABLE_SHARES);
		db.execSQL(CREATE_TABLE_MEMBERS);
		db.execSQL(CREATE_TABLE_OWNERS);
		db.execSQL(CREATE_TABLE_LINKS);
		db.execSQL(CREATE_TABLE_SSG);
		
	}

	/**
	 * Ignores oldVersion and newVersion: any upgrade, say from 18 to 19, drops all six tables and
	 * recreates them empty through onCreate. IF EXISTS lets this run even when a table is absent.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Delete any previously saved values
		db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper$Tables.SHARES);
		db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper$Tables.RESOURCES);
		db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper$Tables.MEMBERS);
		db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper$Tables.OWNERS);
		db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper$Tables.LINKS);
		db.execSQL("DROP TABLE IF EXISTS " + CsDatabaseHelper$Tables.RESOURCE_SUMMARY_GROUP);

		// Re-create
		onCreate(db);
	}

}
