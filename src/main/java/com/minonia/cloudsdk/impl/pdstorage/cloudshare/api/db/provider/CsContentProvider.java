/*
 * Serves the share cache tables through content URIs under the authority from CsDbSchema, routing
 * each URI through a UriMatcher to one of six SQL tables. Collection URIs support insert, update,
 * delete and query, and shares/# also supports update, delete and query by share_uid. Writes run
 * inside the base class's per-thread transactions, and a code 7000 URI lets a batch switch sync
 * off. onCreate loads the schema and builds the matcher, and each entry point calls
 * ensureUriMatcher first.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.helper.CsDatabaseHelper;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.helper.CsDatabaseHelper$Tables;
import com.minonia.util.LogImpl;

public class CsContentProvider extends AbstractCsContentProvider
        implements SQLiteTransactionListener {

    /**
     * Null until initSchema succeeds; ensureUriMatcher and notifyChanged read it.
     */
    private CsDbSchema schema;

    /**
     * Handed to the base class, which keeps each thread's open transaction in it.
     */
    private final ThreadLocal<CsTransaction> transactionHolder = new ThreadLocal<CsTransaction>();

    /**
     * Set once the matcher is built, so later calls skip rebuilding it.
     */
    private boolean uriMatcherReady;

    private CsDatabaseHelper databaseHelper;

    /**
     * Returns the same singleton that the row methods fetch, so base class and subclass work on
     * one database.
     */
    @Override
    protected final SQLiteOpenHelper createDatabaseHelper(Context context) {
        return CsDatabaseHelper.getInstance(context);
    }

    /**
     * Codes group by table in thousands, with +1 for the single-row form, and # matches only a
     * numeric segment, so shares/abc matches nothing. Only four tables get a /# form. The URI path
     * resourceSummaryGroups differs from the SQL table name resourceSummaryGroup, and the switches
     * map one to the other. 7000 is not a table; applyBatch consumes it.
     */
    private void ensureUriMatcher() {
        if (!uriMatcherReady) {
            String authority = schema.getAuthority();
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(authority, "SYNCHRONOUS", 7000);

            uriMatcher.addURI(authority, "shares", 1000);
            uriMatcher.addURI(authority, "shares/#", 1001);
            uriMatcher.addURI(authority, "members", 2000);
            uriMatcher.addURI(authority, "members/#", 2001);
            uriMatcher.addURI(authority, "resources", 3000);
            uriMatcher.addURI(authority, "resources/#", 3001);
            uriMatcher.addURI(authority, "owners", 4000);
            uriMatcher.addURI(authority, "owners/#", 4001);
            uriMatcher.addURI(authority, "links", 5000);
            uriMatcher.addURI(authority, "resourceSummaryGroups", 6000);
            uriMatcherReady = true;
        }
    }

    @Override
    public boolean onCreate() {
        // The base onCreate runs first so that the helper and the transaction holder exist. A
        // RuntimeException from initialization is swallowed and reported as false.
        super.onCreate();
        boolean result = false;
        try {
            result = initSchema();
        } catch (RuntimeException exception) {
        }
        return result;
    }

    /**
     * Returns false when the schema lookup throws CloudSDKException.
     */
    private boolean initSchema() {
        // The matcher is built last because it needs the authority from the schema fetched just
        // before it.
        databaseHelper = CsDatabaseHelper.getInstance(getContext());
        try {
            CloudSDK.createInstance(getContext(), new LogImpl());
            schema = CloudSDKShareObjectImpl.getInstance().getCsDbSchema();
            ensureUriMatcher();
        } catch (CloudSDKException exception) {
            return false;
        }
        return true;
    }

    /**
     * Returns the one field instance on every call, so the base class and getTransaction share it.
     */
    @Override
    protected final ThreadLocal<CsTransaction> createTransactionHolder() {
        return transactionHolder;
    }

    /**
     * Only collection URIs store rows. A null values or an unmatched URI stores nothing and gives
     * null; a stored row gives the collection URI with its row id appended.
     */
    @Override
    protected final Uri insertRow(Uri uri, ContentValues values) {
        ensureUriMatcher();
        int match = uriMatcher.match(uri);
        long rowId = -1;

        switch (match) {
            case 1000: {

                CsDatabaseHelper dbHelper = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

                // SQLiteDatabase.insert returns -1 on failure, which keeps rowId below zero and
                // makes the result null.
                if ((dbInstance != null) && (values != null)) {
                    rowId = dbInstance.insert(CsDatabaseHelper$Tables.SHARES, null, values);
                }
                break;
            }
            case 2000: {
                CsDatabaseHelper dbHelper = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

                if ((dbInstance != null) && (values != null)) {
                    rowId = dbInstance.insert(CsDatabaseHelper$Tables.MEMBERS, null, values);
                }
                break;

            }
            case 3000: {
                CsDatabaseHelper dbHelper = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

                if ((dbInstance != null) && (values != null)) {
                    rowId = dbInstance.insert(CsDatabaseHelper$Tables.RESOURCES, null, values);
                }
                break;
            }
            case 4000: {
                CsDatabaseHelper dbHelper = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

                if ((dbInstance != null) && (values != null)) {
                    rowId = dbInstance.insert(CsDatabaseHelper$Tables.OWNERS, null, values);
                }
                break;
            }
            case 5000: {
                CsDatabaseHelper dbHelper = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

                if ((dbInstance != null) && (values != null)) {
                    rowId = dbInstance.insert(CsDatabaseHelper$Tables.LINKS, null, values);
                }
                break;
            }
            case 6000: {
                CsDatabaseHelper dbHelper = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

                if ((dbInstance != null) && (values != null)) {
                    rowId = dbInstance.insert(CsDatabaseHelper$Tables.RESOURCE_SUMMARY_GROUP, null, values);
                }
                break;
            }
            default:

                break;
        }

        return rowId >= 0 ? ContentUris.withAppendedId(uri, rowId) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only delegates; the base class wraps insertRow in the thread's transaction.
        return super.insert(uri, values);
    }

    @Override
    protected final int deleteRows(Uri uri, String selection, String[] selectionArgs) {
        // Unlike insert and update, an unmatched URI throws IllegalArgumentException, and
        // resources/#, members/# and owners/# also reach default and throw.
        ensureUriMatcher();
        int match = uriMatcher.match(uri);
        int count = 0;
        CsDatabaseHelper dbHelper = CsDatabaseHelper.getInstance(getContext());
        SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

        if (dbInstance != null) {
            switch (match) {
                case 1000:
                    // A null selection removes every row in the table.
                    count = dbInstance.delete(CsDatabaseHelper$Tables.SHARES, selection,
                            selectionArgs);
                    break;
                case 1001:
                    // Example: shares/42 with selection is_viewed = ? and args {1} becomes
                    // share_uid = ? AND is_viewed = ? with args {42, 1}.
                    String where = "share_uid = ?";
                    if (!TextUtils.isEmpty(selection)) {
                        where += " AND " + selection;
                    }
                    count = dbInstance.delete(CsDatabaseHelper$Tables.SHARES, where,
                            prependArg(uri.getLastPathSegment(), selectionArgs));
                    break;

                case 2000:
                    count = dbInstance.delete(CsDatabaseHelper$Tables.MEMBERS, selection,
                            selectionArgs);
                    break;

                case 3000:
                    count = dbInstance.delete(CsDatabaseHelper$Tables.RESOURCES, selection,
                            selectionArgs);
                    break;

                case 4000:
                    count = dbInstance.delete(CsDatabaseHelper$Tables.OWNERS, selection,
                            selectionArgs);
                    break;

                case 5000:
                    count = dbInstance.delete(CsDatabaseHelper$Tables.LINKS, selection,
                            selectionArgs);
                    break;
                case 6000:
                    count = dbInstance.delete(CsDatabaseHelper$Tables.RESOURCE_SUMMARY_GROUP,
                            selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
            }

            // Inside a batch the exclusive transaction suppresses this per-URI notice, and the
            // base class sends one notifyChanged when the batch ends. When reached through delete,
            // getTransaction is non-null because delete opened a transaction first.
            if (count > 0 && !getTransaction().isExclusive()) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return count;
    }

    @Override
    protected final int updateRows(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // An unmatched URI, including every /# form other than shares/#, returns 0 rather than
        // throwing. No per-URI notice is sent here; the base class notifies once when rows
        // changed.
        ensureUriMatcher();

        switch (uriMatcher.match(uri)) {
            case 1000: {

                return updateTable(CsDatabaseHelper$Tables.SHARES, values, selection, selectionArgs);
            }
            case 1001: {
                String where = "share_uid = ?";
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND " + selection;
                }
                return updateTable(CsDatabaseHelper$Tables.SHARES, values, where,
                        prependArg(uri.getLastPathSegment(), selectionArgs));
            }
            case 2000: {
                return updateTable(CsDatabaseHelper$Tables.MEMBERS, values, selection,
                        selectionArgs);

            }
            case 3000: {
                return updateTable(CsDatabaseHelper$Tables.RESOURCES, values, selection,
                        selectionArgs);
            }
            case 4000: {
                return updateTable(CsDatabaseHelper$Tables.OWNERS, values, selection, selectionArgs);
            }
            case 5000: {
                return updateTable(CsDatabaseHelper$Tables.LINKS, values, selection, selectionArgs);
            }
            case 6000: {
                return updateTable(CsDatabaseHelper$Tables.RESOURCE_SUMMARY_GROUP, values,
                        selection, selectionArgs);
            }
            default:
                break;
        }
        return 0;
    }

    /**
     * Puts the row key ahead of the caller's args to fill the leading share_uid = ?. For example,
     * 42 with {1} gives {42, 1}, and 42 with a null array gives {42}.
     */
    private static String[] prependArg(String arg, String[] args) {
        if (args == null) {
            return new String[] { arg };
        }
        String[] result = new String[args.length + 1];
        result[0] = arg;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }

    /**
     * A null values map updates nothing and returns 0 without touching the database.
     */
    private int updateTable(String tableName, ContentValues values, String selection,
            String[] selectionArgs) {
        CsDatabaseHelper dbHelper = CsDatabaseHelper.getInstance(getContext());
        SQLiteDatabase dbInstance = dbHelper.getWritableDatabase();

        if ((dbInstance != null) && (values != null)) {
            return dbInstance.update(tableName, values, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    protected final void notifyChanged() {
        // Notifies the provider's root URI, not the URI of the table that changed.
        getContext().getContentResolver().notifyChange(schema.getContentUri(), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Reads through the readable database. An unmatched URI, including every /# form other
        // than shares/#, throws IllegalArgumentException.
        ensureUriMatcher();
        int match = uriMatcher.match(uri);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        CsDatabaseHelper dbHelper = CsDatabaseHelper.getInstance(getContext());
        SQLiteDatabase dbInstance = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        if (dbInstance != null) {
            switch (match) {
                case 1000: {

                    qb.setTables(CsDatabaseHelper$Tables.SHARES);

                    // Only the shares collection gets a default order, newest last_modified_date
                    // first.
                    if (TextUtils.isEmpty(sortOrder)) {
                        sortOrder = "last_modified_date DESC";
                    }

                    break;
                }

                case 1001: {
                    qb.setTables(CsDatabaseHelper$Tables.SHARES);
                    // The escaped value is quoted into the SQL, and SQLiteQueryBuilder joins this
                    // clause with any caller selection using AND.
                    qb.appendWhere("share_uid = ");
                    qb.appendWhereEscapeString(uri.getLastPathSegment());
                    break;
                }

                case 2000: {
                    qb.setTables(CsDatabaseHelper$Tables.MEMBERS);

                    break;

                }

                case 3000: {
                    qb.setTables(CsDatabaseHelper$Tables.RESOURCES);

                    break;
                }

                case 4000: {
                    qb.setTables(CsDatabaseHelper$Tables.OWNERS);

                    break;
                }

                case 5000: {
                    qb.setTables(CsDatabaseHelper$Tables.LINKS);

                    break;
                }

                case 6000: {
                    qb.setTables(CsDatabaseHelper$Tables.RESOURCE_SUMMARY_GROUP);
                    break;
                }

                default:
                    throw new IllegalArgumentException("Unsupported URI: " + uri);

            }

            cursor = qb.query(dbInstance, projection, selection, selectionArgs, null, null,
                    sortOrder);

            if (cursor != null) {
                // Ties the cursor to the request URI so that a change notified there can prompt a
                // reload.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * The transaction listener callbacks do nothing.
     */
    @Override
    public void onCommit() {

    }

    @Override
    public void onRollback() {

    }

    @Override
    public void onBegin() {

    }

}
