package com.torsavio.android.sync.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Contract of the settings provider (CHSettingsProvider): a "settings" table of name/value rows
 * and a "mappings" table.
 */
public final class Settings {

    private static final String AUTHORITY_SUFFIX = ".sync.provider.chsettings";

    private Settings() {
    }

    /**
     * Points the contract at the provider of the given package; the provider uses the package
     * name as the start of its authority.
     */
    public static void setContentURI(String packageName) {
        Uri base = Uri.parse("content://" + packageName + AUTHORITY_SUFFIX);
        SettingsTable.CONTENT_URI = Uri.withAppendedPath(base, "settings");
        MappingsTable.CONTENT_URI = Uri.withAppendedPath(base, "mappings");
    }

    /**
     * Writes the value of the named setting, adding the row when there is none yet.
     */
    public static void createOrUpdateSetting(ContentResolver resolver, String name, int value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        if (SettingsTable.updateSettingByName(resolver, name, values) <= 0) {
            values.put("name", name);
            resolver.insert(SettingsTable.CONTENT_URI, values);
        }
    }

    /**
     * The settings table: one row per setting name.
     */
    public static final class SettingsTable {

        public static Uri CONTENT_URI = Uri.parse("content://com.torsavio.android" + AUTHORITY_SUFFIX + "/settings");

        public static final String[] PROJECTION = {"_id", "name", "value", "dirty"};

        private SettingsTable() {
        }

        /**
         * The value of the named setting, or null when the setting is missing or has no value.
         */
        public static String getStringSetting(ContentResolver resolver, String name) {
            Cursor cursor = resolver.query(CONTENT_URI, new String[] {"value"}, "name=?", new String[] {name}, null);
            if (cursor == null) {
                return null;
            }
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }

        /**
         * The value of the named setting as a number, or null when it is missing or not a number.
         */
        public static Integer getIntSetting(ContentResolver resolver, String name) {
            String value = getStringSetting(resolver, name);
            if (value == null) {
                return null;
            }
            try {
                return Integer.valueOf(value.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /**
         * Updates the row of the named setting; returns the number of rows changed.
         */
        public static int updateSettingByName(ContentResolver resolver, String name, ContentValues values) {
            return resolver.update(CONTENT_URI, values, "name=?", new String[] {name});
        }
    }

    /**
     * The mappings table.
     */
    public static final class MappingsTable {

        public static Uri CONTENT_URI = Uri.parse("content://com.torsavio.android" + AUTHORITY_SUFFIX + "/mappings");

        private MappingsTable() {
        }
    }
}
