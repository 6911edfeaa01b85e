/*
 * Creates and upgrades the settings database holding the "settings" name/value table and the
 * "mappings" table. On creation it also adds a row for each default setting name, leaving its
 * value null.
 */
package com.torsavio.android.sync.provider.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of CHSettingsProvider: the "settings" and "mappings" tables.
 */
public class SettingsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "chsettings.db";

    private static final int DATABASE_VERSION = 1;

    /** Settings that exist from the start, without a value until one is written. */
    private static final String[] DEFAULT_SETTINGS = {
        "contacts.sync", "photos.sync", "videos.sync", "music.sync", "document.sync",
        "instant.photo.upload", "instant.contact.upload", "sync.interval.seconds", "is.wifi.on",
        "is.roaming.allowed", "wsg.url", "email.address"
    };

    public SettingsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE name lets setDefaultSettings() skip rows that already exist.
        db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, value TEXT, dirty INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE mappings (_id INTEGER PRIMARY KEY AUTOINCREMENT, mdn_number TEXT, dirty INTEGER DEFAULT 0)");
        setDefaultSettings(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops both tables and rebuilds them, so every stored value and mapping is lost
        // and only the empty default rows come back.
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS mappings");
        onCreate(db);
    }

    /**
     * Adds the rows of the default settings that are missing; existing rows keep their values.
     */
    public void setDefaultSettings(SQLiteDatabase db) {
        for (String name : DEFAULT_SETTINGS) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            // CONFLICT_IGNORE skips a name that is already present, so calling this again keeps
            // existing values and only adds missing names.
            db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
}
