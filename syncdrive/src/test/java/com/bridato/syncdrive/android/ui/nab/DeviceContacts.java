/*
 * Serves the contacts provider's raw contacts and data tables from a SQLite database held in
 * memory. Each call picks its table from the URI's first path segment and, for a URI ending in an
 * id, narrows the selection to that row. Inserting a row that names a raw contact bumps that raw
 * contact's version, and deleting raw contacts first removes their data rows; updates leave
 * versions alone.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * A stand-in for the device's contacts provider (Robolectric has none): raw contacts and their data rows in
 * memory, with the columns the contacts sync reads; a raw contact's version goes up when its data changes.
 */
public class DeviceContacts extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so its contents last only as long as this
        // provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, version INTEGER DEFAULT 1,"
                + " starred INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 1, sync1 TEXT,"
                + " account_name TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
                + " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT,"
                + " data15 BLOB)");
        return true;
    }

    private static String table(Uri uri) {
        // Any first segment other than data, for example raw_contacts, maps to the raw_contacts
        // table.
        return uri.getPathSegments().get(0).equals("data") ? "data" : "raw_contacts";
    }

    private static String where(Uri uri, String selection) {
        // With one path segment the caller's selection is used unchanged. With two, such as
        // raw_contacts/7 and the selection deleted=0, the result is (deleted=0) AND _id=7.
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String id = "_id=" + ContentUris.parseId(uri);
        return selection == null ? id : "(" + selection + ") AND " + id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The null-column hack lets an insert with empty values still add a row.
        long id = db.insert(table(uri), table(uri).equals("data") ? "data1" : "sync1", values);
        // Only values that carry a raw contact id, as data rows do, change a version; when the
        // values hold none, touch gets null and does nothing.
        touch(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (table(uri).equals("raw_contacts")) {
            // The matching raw contact ids are read before the delete, so their data rows can be
            // removed while those ids can still be found.
            Cursor c = db.query("raw_contacts", new String[] {"_id"}, where(uri, selection), args, null, null, null);
            while (c.moveToNext()) {
                db.delete("data", "raw_contact_id=?", new String[] {c.getString(0)});
            }
            c.close();
        }
        return db.delete(table(uri), where(uri, selection), args);
    }

    private void touch(Long rawContactId) {
        if (rawContactId != null) {
            db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id=?", new Object[] {rawContactId});
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
