/*
 * Creates and upgrades the local SQLite database that holds a repository table and a file table,
 * plus single-column indexes on seven file columns. The index statements are built once in a
 * static block, so onCreate and onUpgrade run the same fixed lists. onUpgrade drops every index
 * and both tables and then reruns onCreate, so an upgrade leaves empty tables. The paused flag is
 * only stored and read here; VaultProvider reads it under this object's monitor before querying on
 * pre-Honeycomb devices.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.minonia.util.Log;

/**
 * Manages sqlite database for Vault
 *
 */
public class VaultDatabase extends SQLiteOpenHelper {
    /**
     * Parallel arrays: entry i of each holds the create or drop statement for the same column, and
     * both are filled in the static block below.
     */
    private static final String[] createIndexStatements, dropIndexStatements;

    /**
     * The index name is the column name plus "Index", e.g. "size" gives "CREATE INDEX sizeIndex ON
     * file(size);".
     */
    private static String createIndex(String column) {
        return "CREATE INDEX " + column + "Index ON file(" + column + ");";
    }

    /**
     * Builds the same index name as createIndex, e.g. "DROP INDEX IF EXISTS sizeIndex;", so each
     * drop targets the index its create made.
     */
    private static String dropIndex(String column) {
        return "DROP INDEX IF EXISTS " + column + "Index;";
    }

    static {
        // Every listed column must exist in the file table created in onCreate, or creating its
        // index fails.
        String[] INDEXED_COLUMNS = new String[] {
                "timelineDate",
                "favorite",
                "versionCreated",
                "mediaType",
                "name",
                "extension",
                "size"
        };
        createIndexStatements = new String[INDEXED_COLUMNS.length];
        dropIndexStatements = new String[INDEXED_COLUMNS.length];

        for (int i = 0; i < INDEXED_COLUMNS.length; i++) {
            createIndexStatements[i] = createIndex(INDEXED_COLUMNS[i]);
            dropIndexStatements[i] = dropIndex(INDEXED_COLUMNS[i]);
        }
    }

    private boolean paused;
    private final Log log;

    /**
     * Constructor passes the context to the open helper and keeps a reference of the passed log.
     * @param context Context
     */
    public VaultDatabase(Context context, Log log) {
        // The file name and schema version are fixed here; when the stored version is lower than
        // 9, SQLiteOpenHelper calls onUpgrade, which discards all rows.
        super(context, "cloudsdk_vault.db", null, 9);

        this.log = log;
    }

    /** called only if database does not yet exist */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Repository names are unique, so inserting a second row with an existing name violates
        // the constraint.
        db.execSQL("CREATE TABLE repository (" +
                VaultContract.Repository._ID + "  INTEGER PRIMARY KEY," +
                "name INTEGER," +
                "version TEXT," +
                "lastmodified INTEGER," +
                "maxsize INTEGER," +
                "storage_used INTEGER," +
                "repositorytype TEXT," +
                "UNIQUE (" +
                "name" +
                ")" +
                ")");

        // A file row is identified by the triple repository, parentPath and name, so two rows may
        // share a name only in different folders or repositories; contentPermissionsAccessible
        // becomes 1 when an insert leaves it out.
        db.execSQL("CREATE TABLE file (" +
                VaultContract.File._ID + "  INTEGER PRIMARY KEY," +
                "repository TEXT," +
                "parentPath TEXT," +
                "name TEXT," +
                "extension TEXT," +
                "file INTEGER," +
                "contentToken TEXT," +
                "checksum TEXT," +
                "size INTEGER," +
                "width INTEGER," +
                "height INTEGER," +
                "mimeType TEXT," +
                "versionCreated INTEGER," +
                "creationDate INTEGER," +
                "timelineDate INTEGER," +
                "favorite INTEGER," +
                "album TEXT," +
                "artist TEXT," +
                "title TEXT," +
                "track INTEGER," +
                "genre TEXT," +
                "duration TEXT," +
                "authorFirstName TEXT," +
                "authorLastName TEXT," +
                "authorPhoneNumber TEXT," +
                "authorEmail TEXT," +
                "mediaType INTEGER," +
                "contentPermissions INTEGER," +
                "contentPermissionsAccessible INTEGER DEFAULT 1," +
                "contentPermissionsDetail INTEGER," +
                "UNIQUE (" +
                "repository," +
                "parentPath," +
                "name" +
                ")" +
                ")");

        // Indexes are created after the file table because every one of them refers to it.
        for (String createIndexStatement : createIndexStatements) {
            db.execSQL(createIndexStatement);
        }
    }

    /**
     * Drops all indexes and tables and recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop statements use IF EXISTS, so a listed index may be missing in the database
        // being upgraded.
        for (String dropIndexStatement : dropIndexStatements) {
            db.execSQL(dropIndexStatement);
        }
        db.execSQL("DROP TABLE IF EXISTS file");
        db.execSQL("DROP TABLE IF EXISTS repository");
        // oldVersion and newVersion are not consulted, so every upgrade step ends with the current
        // schema and no data.
        onCreate(db);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Write-ahead logging lets readers proceed while a write is open; below Honeycomb the call
        // is skipped and the default journal mode is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging();
        }
    }

    /**
     * Read by VaultProvider.query on pre-Honeycomb devices, which waits on this object while the
     * flag is true.
     */
    public final boolean isPaused() {
        return paused;
    }

    /**
     * Only stores the flag and wakes no waiting thread; a query blocked in VaultProvider resumes
     * only after notify or notifyAll on this object.
     */
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }
}
