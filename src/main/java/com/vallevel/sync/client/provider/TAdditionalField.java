package com.vallevel.sync.client.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A value that an additional PIM module keeps beside a record of a synchronized database (the
 * photo hash of a contact and the photo version it belongs to), stored by
 * AdditionalFieldProvider.
 */
public class TAdditionalField {

    static final String AUTHORITY = "com.vallevel.sync.client.provider.additionalfield";
    static final String TABLE = "additional_field";
    static final String DB_ID = "db_id";
    static final String CONTACT_ID = "contact_id";
    static final String VERSION = "version";
    static final String HASH_CODE = "hash_code";

    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    private static final String[] PROJECTION = { CONTACT_ID, VERSION, HASH_CODE };

    public String contactId;

    public int version = -1;

    public String hashCode;

    public static String getAuthority() {
        return AUTHORITY;
    }

    public static Uri getContentUri() {
        return CONTENT_URI;
    }

    /** Selection of a database's records, to be followed by the list of record ids. */
    public static String getSelection() {
        return DB_ID + "=? AND " + CONTACT_ID + " IN ";
    }

    public static String[] getSelectionArgs(int dbId) {
        return new String[] { String.valueOf(dbId) };
    }

    public static String[] getProjection() {
        return PROJECTION.clone();
    }

    /** Reads the row the cursor is on (queried with getProjection). */
    public static TAdditionalField fromCursor(Cursor cursor) {
        TAdditionalField field = new TAdditionalField();
        field.contactId = cursor.getString(0);
        field.version = cursor.getInt(1);
        field.hashCode = cursor.getString(2);
        return field;
    }

    /** The stored value of a record, or null. */
    public static TAdditionalField query(Context context, int dbId, String contactId) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION,
                DB_ID + "=? AND " + CONTACT_ID + "=?", new String[] { String.valueOf(dbId), contactId }, null);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public static ContentProviderOperation buildSaveOperation(int dbId, String contactId, TAdditionalField field,
            boolean isInsertion) {
        ContentProviderOperation.Builder builder;
        if (isInsertion) {
            builder = ContentProviderOperation.newInsert(CONTENT_URI)
                    .withValue(DB_ID, dbId).withValue(CONTACT_ID, contactId);
        } else {
            builder = ContentProviderOperation.newUpdate(CONTENT_URI).withSelection(
                    DB_ID + "=? AND " + CONTACT_ID + "=?", new String[] { String.valueOf(dbId), contactId });
        }
        return builder.withValue(VERSION, field.version).withValue(HASH_CODE, field.hashCode).build();
    }

    public static ContentProviderOperation buildDeleteOperation(int dbId, String contactId) {
        return ContentProviderOperation.newDelete(CONTENT_URI).withSelection(
                DB_ID + "=? AND " + CONTACT_ID + "=?", new String[] { String.valueOf(dbId), contactId }).build();
    }
}
