/*
 * Opens the SQLite hash database named by the owning handler at schema version 3 and creates the
 * Uploaded table of ids and unique hashes on first use. When a version 2 database is upgraded, it
 * rebuilds Uploaded by copying its rows into a temporary backup table, dropping and recreating
 * Uploaded, and copying the rows back. Upgrades from any other old version run no statements.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class HashtableHandler$OpenHelper extends SQLiteOpenHelper {
    final HashtableHandler handler;

    HashtableHandler$OpenHelper(HashtableHandler handler, Context context) {
        // Version 3 is the number SQLiteOpenHelper compares with the stored version to decide
        // whether onUpgrade runs.
        super(context, handler.databaseName, null, 3);
        this.handler = handler;
        (new Object[1])[0] = handler.databaseName;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        (new Object[1])[0] = this.handler.databaseName;
        String cmd = createTableSql("Uploaded", false, true);
        (new Object[1])[0] = cmd;
        db.execSQL(cmd);
    }

    /**
     * Builds the CREATE statement; for example ("Uploaded", false, true) yields CREATE TABLE IF
     * NOT EXISTS Uploaded(id INTEGER PRIMARY KEY, hash TEXT UNIQUE).
     */
    private static String createTableSql(String tableName, boolean temp, boolean ifNotExists) {
        StringBuilder b = new StringBuilder();
        b.append("CREATE ");
        b.append(temp ? "TEMPORARY " : "");
        b.append("TABLE ");
        b.append(ifNotExists ? "IF NOT EXISTS " : "");
        b.append(tableName);
        b.append("(id INTEGER PRIMARY KEY, hash TEXT UNIQUE)");
        return b.toString();
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Object[] logArgs = {this.handler.databaseName, oldVersion, newVersion};
        if (2 == oldVersion) {
            (new Object[1])[0] = "Uploaded";
            // The order matters: the backup is filled before Uploaded is dropped, and the
            // recreated table has the same two columns, so every id,hash pair is carried across.
            String[] commands = {createTableSql("uploaded_backup", true, false) + ";", "INSERT INTO uploaded_backup SELECT id,hash FROM Uploaded;", "DROP TABLE Uploaded;", createTableSql("Uploaded", false, false) + ";", "INSERT INTO Uploaded SELECT id,hash FROM uploaded_backup;", "DROP TABLE uploaded_backup;"};
            for (String command : commands) {
                (new Object[1])[0] = command;
                db.execSQL(command);
            }
            (new Object[1])[0] = "Uploaded";
        }
    }
}
