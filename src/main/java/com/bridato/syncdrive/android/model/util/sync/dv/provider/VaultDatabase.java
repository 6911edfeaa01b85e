/*
 * Creates and maintains the SQLite schema of vault.db: a repository table and a file table with
 * one index per listed file column. On first open, onCreate builds both tables and then their
 * indexes. On any version change, onUpgrade drops everything and rebuilds it, so stored rows are
 * discarded rather than migrated. A busy flag is kept for callers to set and read; VaultProvider
 * reads it while synchronized on this helper.
 */
package com.bridato.syncdrive.android.model.util.sync.dv.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VaultDatabase extends SQLiteOpenHelper {
    private final Log log;
    private boolean busy;

    // @formatter:off
    static final String[] createIndexStatements = {
            createIndexSql("timelineDate"),
            createIndexSql("favorite"),
            createIndexSql("versionCreated"),
            createIndexSql("mediaType"),
            createIndexSql("name"),
            createIndexSql("extension"),
            createIndexSql("size"),
            createIndexSql("contentPermissions"),
            createIndexSql("contentPermissionsDetail")
    };

    /**
     * Lists the same nine columns in the same order as createIndexStatements, so each index built
     * in onCreate has a matching drop; a column added to one list belongs in the other too.
     */
    static final String[] dropIndexStatements = {
            dropIndexSql("timelineDate"),
            dropIndexSql("favorite"),
            dropIndexSql("versionCreated"),
            dropIndexSql("mediaType"),
            dropIndexSql("name"),
            dropIndexSql("extension"),
            dropIndexSql("size"),
            dropIndexSql("contentPermissions"),
            dropIndexSql("contentPermissionsDetail")
    };
    // @formatter:on

    private static final int DATABASE_VERSION = 6;

    /**
     * For example "size" yields CREATE INDEX sizeIndex ON file(size); the name is joined in
     * unquoted, so it must be a plain identifier.
     */
    private static String createIndexSql(final String columnName) {
        return "CREATE INDEX " + columnName + "Index ON file(" + columnName + ");";
    }

    /**
     * IF EXISTS lets onUpgrade run even where an index was never created.
     */
    private static String dropIndexSql(final String columnName) {
        return "DROP INDEX IF EXISTS " + columnName + "Index;";
    }

    @Inject
    public VaultDatabase(final Context context, final Log log) {
        // Raising DATABASE_VERSION makes the helper call onUpgrade on existing databases, which
        // wipes their data.
        super(context, "vault.db", null, DATABASE_VERSION);
        this.log = log;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE repository (_id  INTEGER PRIMARY KEY,name INTEGER,version TEXT,deviceType TEXT,deviceDisplayName TEXT,UNIQUE (name))");
        // The UNIQUE clause makes (repository, parentPath, name) identify one file row; the table
        // must exist before the index loop below refers to it.
        db.execSQL("CREATE TABLE file (_id  INTEGER PRIMARY KEY,repository TEXT,parentPath TEXT,name TEXT,extension TEXT,file INTEGER,contentToken TEXT,checksum TEXT,size INTEGER,width INTEGER,height INTEGER,mimeType TEXT,versionCreated INTEGER,timelineDate INTEGER,favorite INTEGER,album TEXT,artist TEXT,title TEXT,track INTEGER,genre TEXT,duration TEXT,mediaType INTEGER,contentPermissions INTEGER,contentPermissionsDetail INTEGER,UNIQUE (repository,parentPath,name))");
        for (final String s : createIndexStatements) {
            db.execSQL(s);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        final Object[] versions = {
                oldVersion, newVersion
        };
        for (final String s : dropIndexStatements) {
            db.execSQL(s);
        }
        // Indexes are dropped before their tables, and the steps never depend on oldVersion or
        // newVersion.
        db.execSQL("DROP TABLE IF EXISTS file");
        db.execSQL("DROP TABLE IF EXISTS repository");
        onCreate(db);
    }

    @Override
    public void onConfigure(final SQLiteDatabase db) {
        // Write-ahead logging lets reads proceed while a write is in progress; older releases skip
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.enableWriteAheadLogging();
        }
    }

    public final boolean isBusy() {
        return busy;
    }

    public final void setBusy(final boolean busy) {
        this.busy = busy;
    }
}
