/*
 * Creates and opens the local SQLite database behind the share content provider, through a single
 * shared helper built lazily by getInstance. onCreate lays out six tables: resources, shares,
 * members, owners, links and resourceSummaryGroup, each with a share_uid text column. onUpgrade
 * and onDowngrade both drop every table and rebuild the schema, so any change of DATABASE_VERSION
 * discards all stored rows.
 */
package com.minonia.cloudshare.api.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <br><br>Different tables to be created:<br><br>
 * -- Shares <br>
 * -- Members<br>
 * -- Links<br>
 * -- Resources<br>
 * -- Owners <br>
 * -- ResourceSummaryGroup <br>
 * -- It also contains getInstance to instantiate database reference<br>
 * -- onCreate, onUpgrade are used for creating and upgrading previous version<br><br>
 */
public class CsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * It is the constant which contains the database name
     */
    private static final String DATABASE_NAME = "cloud_share.db";

    /*
     * It contains latest version code
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * It helps in creation of instance. It contains the database instance
     */
    private static volatile CsDatabaseHelper instance = null;

    /**
     * Parameterized constructor helps in putting databasename, version
     * to instantiate the database
     *
     */
    private CsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Only context and name are passed on; the factory and version arguments are not used, so
        // the database always opens with no cursor factory at DATABASE_VERSION.
        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * It is used to get the instance of the database based on lock mechanism
     */
    public static CsDatabaseHelper getInstance(Context context) {
        // Double-checked locking: the unsynchronized read is the fast path once the helper exists,
        // and the second check inside the lock stops two threads that both saw null from each
        // creating a helper. volatile makes the finished object visible to other threads.
        if (instance == null) {
            synchronized (CsDatabaseHelper.class) {
                if (instance == null) {
                    instance = new CsDatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String RESOURCES_TABLE = "CREATE TABLE resources(uid INTEGER PRIMARY KEY AUTOINCREMENT,resource_uid TEXT NOT NULL,share_uid TEXT,direction TEXT NOT NULL,type TEXT,subtype TEXT,mime_type TEXT,location TEXT,resource_id TEXT,size INTEGER NOT NULL DEFAULT 0,name TEXT,resource_last_modified_date DATETIME,content_token TEXT)";
        database.execSQL(RESOURCES_TABLE);
        String SHARES_TABLE = "CREATE TABLE shares(uid INTEGER PRIMARY KEY AUTOINCREMENT,share_uid TEXT NOT NULL,total_members_count INTEGER NOT NULL DEFAULT 0,total_resource_count INTEGER NOT NULL DEFAULT 0,expires_in INTEGER,expiration_date DATETIME,creation_date DATETIME,last_modified_date DATETIME,visibility TEXT,public_invite_key TEXT,inbound_last_modified TEXT,is_viewed INTEGER NOT NULL DEFAULT 0,direction TEXT NOT NULL)";
        database.execSQL(SHARES_TABLE);
        // Unlike the other tables, members is keyed by a caller-supplied text _uid with no
        // autoincrement, so inserting a row whose _uid already exists fails and the provider's
        // insert then returns null.
        String MEMBERS_TABLE = "CREATE TABLE members(_uid TEXT NOT NULL PRIMARY KEY,share_uid TEXT,first_name TEXT,last_name TEXT,phone_number INTEGER,email_address TEXT,membership_status TEXT,contact_guid TEXT,group_guid TEXT,is_viewed INTEGER NOT NULL DEFAULT 0,invite_key TEXT)";
        database.execSQL(MEMBERS_TABLE);
        String OWNERS_TABLE = "CREATE TABLE owners(_uid INTEGER PRIMARY KEY AUTOINCREMENT,share_uid TEXT,direction TEXT NOT NULL,type TEXT,first_name TEXT,last_name TEXT,phone_number INTEGER,email_address TEXT)";
        database.execSQL(OWNERS_TABLE);
        String LINKS_TABLE = "CREATE TABLE links(_uid INTEGER PRIMARY KEY AUTOINCREMENT,source TEXT,share_uid TEXT,direction TEXT NOT NULL,resource_id TEXT,rel TEXT,href TEXT)";
        database.execSQL(LINKS_TABLE);
        // The table name resourceSummaryGroup differs from the URI path resourceSummaryGroups,
        // which is why the provider names this table with a literal.
        String RESOURCE_SUMMARY_TABLE = "CREATE TABLE resourceSummaryGroup(_uid INTEGER PRIMARY KEY AUTOINCREMENT,share_uid TEXT,direction TEXT NOT NULL,type TEXT,subtype TEXT,resource_id TEXT,count INTEGER NOT NULL DEFAULT 0)";
        database.execSQL(RESOURCE_SUMMARY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when a table is absent in the old database;
        // onCreate then rebuilds all six tables empty.
        String dropTableQuery = "DROP TABLE IF EXISTS shares";
        database.execSQL(dropTableQuery);
        String dropTableQuery1 = "DROP TABLE IF EXISTS resources";
        database.execSQL(dropTableQuery1);
        String dropTableQuery2 = "DROP TABLE IF EXISTS members";
        database.execSQL(dropTableQuery2);
        String dropTableQuery3 = "DROP TABLE IF EXISTS owners";
        database.execSQL(dropTableQuery3);
        String dropTableQuery4 = "DROP TABLE IF EXISTS links";
        database.execSQL(dropTableQuery4);
        String dropTableQuery5 = "DROP TABLE IF EXISTS resourceSummaryGroup";
        database.execSQL(dropTableQuery5);
        onCreate(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // A version lower than DATABASE_VERSION is handled the same way as a higher one: wipe and
        // recreate.
        this.onUpgrade(database, oldVersion, newVersion);
    }
}
