/*
 * Stores and reads per-user preference values as rows of user id, key and value in a content
 * provider table, reached through the resolver of a supplied Context. Both setters insert a new
 * row through insert and report success when the provider returns a row URI. Both getters query
 * rows that match both user id and key, and read the value column of the first row. The getters
 * and setters are static and synchronized on the class, so calls through them in this process run
 * one at a time. A null user id returns false or null at once, without touching the provider.
 */
package com.att.android.digitallocker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class UserPreferenceMetadata {
    public static final String TAG = "DigitalLocker.UserPreferenceMetadata";

    public static final String AUTHORITY =
            "com.att.android.digitallocker.utils.userpreferenceprovider";

    /**
     * A content URI for the prefssettings table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/prefssettings");

    /**
     * Constructor
     */
    UserPreferenceMetadata() {
    }

    /**
     * Shared by both setters; the URI the provider returns for the new row counts as success when
     * it is non-null.
     */
    public static Uri insert(Context ctx, ContentValues values) {
        return ctx.getContentResolver().insert(CONTENT_URI, values);
    }

    public static class Columns {

        /**
         * Column representing user id.
         */
        public static final String USER_ID = "USER_ID";

        /**
         * Column representing the preference key
         */
        public static final String USER_PREFERENCE_KEY = "PREFERENCE_KEY";

        /**
         * Column representing the preference value
         */
        public static final String USER_PREFERENCE_VALUE = "PREFERENCE_VALUE";
    }

    public static synchronized boolean getBoolean(Context ctx, String userid,
            String key) {
        if (userid == null) {
            return false;
        }

        final String[] columns = { Columns.USER_PREFERENCE_VALUE };
        // The placeholders are bound by position from selectionArgs: the first to userid and the
        // second to key.
        final String selection = Columns.USER_ID + " = ? AND "
                + Columns.USER_PREFERENCE_KEY + " = ?";
        final String[] selectionArgs = { userid, key };

        Cursor mcur = ctx.getContentResolver().query(CONTENT_URI, columns,
                selection, selectionArgs, null);
        // A new cursor starts before the first row, so move(1) lands on row 0. If several rows
        // match, only the first in the provider's default order is read, because no sort order is
        // given.
        if (mcur != null && mcur.getCount() > 0) {
            if (mcur.move(1)) {
                String value;
                boolean flag;
                value = mcur.getString(0);
                // Only the text "1", in any case, maps to true; every other stored value,
                // including null, gives false.
                if ("1".equalsIgnoreCase(value)) {
                    flag = true;
                    mcur.close();
                } else {
                    flag = false;
                    mcur.close();
                }
                return flag;
            }
        }
        // Reached when nothing matched or the move failed; the match path closed the cursor before
        // it returned.
        if (mcur != null) {
            mcur.close();
        }
        return false;
    }

    public static synchronized boolean setBoolean(Context context,
            String userid, String key, boolean value) {
        if (userid != null) {
            ContentValues cv = new ContentValues();
            cv.put(Columns.USER_ID, userid);
            cv.put(Columns.USER_PREFERENCE_KEY, key);
            // The value is put as a Boolean object. How the provider stores it decides whether
            // getBoolean later reads it back as "1".
            cv.put(Columns.USER_PREFERENCE_VALUE, value);
            // Every call inserts; whether a row that already exists for the same user and key is
            // replaced or duplicated depends on the provider.
            Uri uri = insert(context, cv);
            Log.d(TAG, "uri = " + uri);
            if (uri != null) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static synchronized boolean setString(Context context,
            String userid, String key, String value) {
        if (userid != null) {
            ContentValues cv = new ContentValues();
            cv.put(Columns.USER_ID, userid);
            cv.put(Columns.USER_PREFERENCE_KEY, key);
            cv.put(Columns.USER_PREFERENCE_VALUE, value);
            Uri uri = insert(context, cv);
            Log.d(TAG, "uri = " + uri);
            if (uri != null) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static synchronized String getString(Context ctx, String userid,
            String key) {
        // Stays null for a null user id, for no match, or when the first row's value is itself
        // null.
        String result = null;
        if (userid == null) {
            return result;
        }
        final String[] columns = { Columns.USER_PREFERENCE_VALUE };
        final String selection = Columns.USER_ID + " = ? AND "
                + Columns.USER_PREFERENCE_KEY + " = ?";
        final String[] selectionArgs = { userid, key };

        Cursor mcur = ctx.getContentResolver().query(CONTENT_URI, columns,
                selection, selectionArgs, null);
        if (mcur != null && mcur.getCount() > 0) {
            if (mcur.move(1)) {
                String value;
                value = mcur.getString(0);
                result = value;
            }
        }
        if (mcur != null) {
            mcur.close();
        }
        return result;
    }

}
