/*
 * Keeps the server-side copy of synced contacts in a local SQLite database and serves it through a
 * content provider. A UriMatcher maps each path of the ContactsCloud contract to a code, and
 * table() turns that code into one table name, which every query, insert, update and delete goes
 * through. Every write notifies the authority root, which is also the URI each returned cursor
 * watches, so any change refreshes all open cursors. The static write() drives this provider
 * through the ContentResolver: it first removes deleted contacts, then parses each vCard into a
 * contact row plus name, phone and email data rows.
 */
package com.torsavio.android.sync.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * The cloud contacts (ContactsCloud): the contacts that the contacts sync holds on the server,
 * with their data rows, groups, group memberships and accounts, in a database of the app. The
 * sync writes each contact it sends or receives (write) and removes those deleted.
 */
public class ContactsCloudProvider extends ContentProvider {

    private static final String DB_NAME = "contactscloud.db";
    /**
     * Match codes; table() maps each one to a table, and CONTACTS_FILTER also adds a LIKE filter
     * in query().
     */
    private static final int CONTACTS = 1, CONTACTS_FILTER = 2, DATA = 3, GROUPS = 4, MEMBERSHIP = 5, MEMBERSHIP_LOOKUP = 6,
            ACCOUNTS = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsCloud.AUTHORITY, "contacts", CONTACTS);
        // The star matches a single segment, which query() reads back as the filter text.
        MATCHER.addURI(ContactsCloud.AUTHORITY, "contacts/filter/*", CONTACTS_FILTER);
        // an empty filter text (contacts/filter/, as the share screen asks with nothing typed) filters nothing
        MATCHER.addURI(ContactsCloud.AUTHORITY, "contacts/filter", CONTACTS);
        MATCHER.addURI(ContactsCloud.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsCloud.AUTHORITY, "groups", GROUPS);
        MATCHER.addURI(ContactsCloud.AUTHORITY, "groups_membership", MEMBERSHIP);
        MATCHER.addURI(ContactsCloud.AUTHORITY, "groups_membership/lookup", MEMBERSHIP_LOOKUP);
        MATCHER.addURI(ContactsCloud.AUTHORITY, "accounts", ACCOUNTS);
    }

    /**
     * Opens contactscloud.db at version 1; the schema is created once, when the file does not yet
     * exist.
     */
    static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // guid is UNIQUE, so write() keeps one contact row per server id; data.contact_id
            // holds a contacts._id.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT UNIQUE, display_name TEXT,"
                    + " display_name_alt TEXT, family_name TEXT, starred INTEGER DEFAULT 0, photo_uri TEXT, email TEXT,"
                    + " phone TEXT, share_uid TEXT, buddy_user_status INTEGER DEFAULT 0, account_name TEXT, deleted INTEGER DEFAULT 0, wsgid TEXT,"
                    + " share_selection_type TEXT, share_selection_value TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, guid TEXT,"
                    + " mimetype TEXT, is_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT,"
                    + " data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT,"
                    + " data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT, dirty INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT, wsgid TEXT, title TEXT, share_uid TEXT)");
            db.execSQL("CREATE TABLE group_membership (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id TEXT, contact_id INTEGER, person TEXT)");
            // name is UNIQUE; write() adds the single account row named by the empty string.
            db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, type TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private Helper helper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened on the first read or write.
        helper = new Helper(getContext());
        return true;
    }

    /**
     * Throws IllegalArgumentException for any URI that matches no code, so each provider method
     * fails before touching the database. MEMBERSHIP_LOOKUP reads the groups table.
     */
    private static String table(int match) {
        switch (match) {
            case CONTACTS:
            case CONTACTS_FILTER:
                return "contacts";
            case DATA:
                return "data";
            case GROUPS:
            case MEMBERSHIP_LOOKUP:
                return "groups";
            case MEMBERSHIP:
                return "group_membership";
            case ACCOUNTS:
                return "accounts";
            default:
                throw new IllegalArgumentException("unknown uri");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == CONTACTS_FILTER) {
            // The text is trimmed and wrapped in wildcards, so a last segment " ann " becomes
            // "%ann%" and matches names, phones or emails containing "ann".
            String like = "%" + uri.getLastPathSegment().trim() + "%";
            String filter = "(display_name LIKE ? OR phone LIKE ? OR email LIKE ?)";
            // The caller's selection comes first and the three LIKE placeholders last, so with
            // selection "starred=?" and args {"1"} the array becomes {"1", "%ann%", "%ann%",
            // "%ann%"}, in placeholder order.
            selection = selection == null ? filter : "(" + selection + ") AND " + filter;
            String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 3];
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
            }
            args[args.length - 3] = like;
            args[args.length - 2] = like;
            args[args.length - 1] = like;
            selectionArgs = args;
        }
        Cursor c = helper.getReadableDatabase().query(table(match), projection, selection, selectionArgs, null, null, sortOrder);
        // Watches the authority root, which is where changed() notifies, so a write to any table
        // reaches this cursor.
        c.setNotificationUri(getContext().getContentResolver(), ContactsCloud.AUTHORITY_URI);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // The type is built from the table name, so an unknown URI throws here as well.
        return "vnd.android.cursor.dir/" + table(MATCHER.match(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure; in that case null is returned instead of a
        // row URI.
        long id = helper.getWritableDatabase().insert(table(MATCHER.match(uri)), null, values);
        // Notifies even when the insert failed or a delete or update changed no rows.
        changed();
        // The new row's id is appended to the given URI; write() parses it back with
        // getLastPathSegment().
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(table(MATCHER.match(uri)), selection, selectionArgs);
        changed();
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(table(MATCHER.match(uri)), values, selection, selectionArgs);
        changed();
        return n;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsCloud.AUTHORITY_URI, null);
    }

    /**
     * Keeps the contacts that a sync sent to or received from the server (id -> vCard), by their
     * ids, and removes those deleted on either side.
     */
    public static void write(Context context, Map<String, byte[]> vcards, List<String> deleted) {
        android.content.ContentResolver resolver = context.getContentResolver();
        // Deletions run before the vCards are stored, so a guid present in both lists ends up
        // written, not removed.
        for (String guid : deleted) {
            Cursor c = resolver.query(ContactsCloud.Contacts.CONTENT_URI, new String[] { "_id" }, "guid=?", new String[] { guid }, null);
            if (c != null) {
                while (c.moveToNext()) {
                    // Data rows are keyed by contact _id, so they are removed for each matching
                    // contact before the contact row itself is.
                    resolver.delete(ContactsCloud.Data.CONTENT_URI, "contact_id=?", new String[] { c.getString(0) });
                }
                c.close();
            }
            resolver.delete(ContactsCloud.Contacts.CONTENT_URI, "guid=?", new String[] { guid });
        }
        for (Map.Entry<String, byte[]> e : vcards.entrySet()) {
            String guid = e.getKey();
            String name = null, family = null, phone = null, email = null;
            int emailType = Email.TYPE_OTHER;
            String[] lines;
            try {
                // Splits on LF or CRLF; a line is taken as it is, without joining continued lines.
                lines = new String(e.getValue(), "UTF-8").split("\r?\n");
            } catch (UnsupportedEncodingException ex) {
                continue;
            }
            for (String line : lines) {
                // Lines without a colon carry no property and are skipped.
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                // The key is everything before the first colon, parameters included, uppercased so
                // "tel;type=cell" matches "TEL;".
                String key = line.substring(0, colon).toUpperCase();
                String value = line.substring(colon + 1).trim();
                if (key.equals("FN") || key.startsWith("FN;")) {
                    // FN has no null check, so the last FN line wins; N, TEL and EMAIL keep their
                    // first occurrence.
                    name = value;
                } else if ((key.equals("N") || key.startsWith("N;")) && family == null) {
                    // The family name is the first ';' component of N: "N:Doe;John;;;" gives
                    // "Doe".
                    family = value.split(";", -1)[0];
                } else if ((key.equals("TEL") || key.startsWith("TEL;")) && phone == null) {
                    phone = value;
                } else if ((key.equals("EMAIL") || key.startsWith("EMAIL;")) && email == null) {
                    email = value;
                    // WORK is checked before HOME, so "EMAIL;TYPE=WORK,HOME" is stored as
                    // TYPE_WORK; with neither it stays TYPE_OTHER.
                    emailType = key.contains("WORK") ? Email.TYPE_WORK : key.contains("HOME") ? Email.TYPE_HOME : Email.TYPE_OTHER;
                }
            }
            ContentValues contact = new ContentValues();
            contact.put("guid", guid);
            contact.put("display_name", name);
            contact.put("display_name_alt", name);
            contact.put("family_name", family);
            contact.put("phone", phone);
            contact.put("email", email);
            // Each contact gets the empty account name, matching the account row added at the end.
            contact.put("account_name", "");
            long id;
            Cursor c = resolver.query(ContactsCloud.Contacts.CONTENT_URI, new String[] { "_id" }, "guid=?", new String[] { guid }, null);
            try {
                // -1 stands for no contact with this guid yet.
                id = c != null && c.moveToFirst() ? c.getLong(0) : -1;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (id < 0) {
                Uri uri = resolver.insert(ContactsCloud.Contacts.CONTENT_URI, contact);
                // insert() returns the contact URI with the new _id as its last segment.
                id = Long.parseLong(uri.getLastPathSegment());
            } else {
                resolver.update(ContactsCloud.Contacts.CONTENT_URI, contact, "_id=?", new String[] { String.valueOf(id) });
                // An existing contact's data rows are dropped here and rebuilt below from the
                // current vCard.
                resolver.delete(ContactsCloud.Data.CONTENT_URI, "contact_id=?", new String[] { String.valueOf(id) });
            }
            ContentValues data = new ContentValues();
            data.put("contact_id", id);
            data.put("guid", guid);
            // A name row is always written, even when the vCard had no FN and data1 is null.
            data.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
            data.put("data1", name);
            resolver.insert(ContactsCloud.Data.CONTENT_URI, data);
            // The same ContentValues is reused, so contact_id and guid carry over and only
            // mimetype and data1 change.
            if (phone != null) {
                data.put("mimetype", Phone.CONTENT_ITEM_TYPE);
                data.put("data1", phone);
                resolver.insert(ContactsCloud.Data.CONTENT_URI, data);
            }
            if (email != null) {
                // an address row as the app reads a cloud contact's addresses (PhoneEmailListHelper): data2 its type
                data.put("mimetype", "vnd.vcast.cursor.item/email_v2");
                data.put("data1", email);
                // data2 is set only on this row, since it is the last one written for the contact.
                data.put("data2", emailType);
                resolver.insert(ContactsCloud.Data.CONTENT_URI, data);
            }
        }
        ContentValues account = new ContentValues();
        account.put("name", "");
        Cursor accounts = resolver.query(ContactsCloud.Accounts.CONTENT_URI, new String[] { "_id" }, "name=?", new String[] { "" }, null);
        try {
            // The account row is added only when the accounts query returned a cursor, no row
            // named "" exists yet and at least one vCard was given.
            if (accounts != null && !accounts.moveToFirst() && !vcards.isEmpty()) {
                resolver.insert(ContactsCloud.Accounts.CONTENT_URI, account);
            }
        } finally {
            if (accounts != null) {
                accounts.close();
            }
        }
    }
}
