/*
 * Maps content URIs onto the tables of the share database and runs inserts, deletes and queries
 * against them. The base class wraps each insert and delete in a per-thread CsTransaction and
 * calls insertInternal or deleteInternal here, using the ThreadLocal this class supplies as its
 * holder. Each operation matches the URI against uriMatcher2, picks a table, and gets its database
 * from the CsDatabaseHelper singleton. Updates stay with the base class, which writes nothing.
 */
package com.minonia.cloudshare.api.db.provider;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsTransaction;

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

import com.minonia.cloudshare.api.db.helper.CsDatabaseHelper;

/**
 * <br><br>
 * <p/>
 * Cloud Share ContentProvider implementation, which is used for insertion, deletion and query operations on the Database.
 * <br><br>
 *
 */
public class CsContentProvider extends AbstractCsContentProvider implements SQLiteTransactionListener {
    /**
     * Static, so the URI patterns are registered once per process even if several provider
     * instances are created.
     */
    private static boolean initialized2;

    /**
     * Holds this class's table URIs and is separate from the base class's matcher, which only
     * knows the SYNCHRONOUS marker, so code 6000 here means the summary groups table.
     */
    private static final UriMatcher uriMatcher2 = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Initialised at construction, so it already exists when the base onCreate calls
     * createTransactionHolder.
     */
    private final ThreadLocal<CsTransaction> transactions = new ThreadLocal<CsTransaction>();

    /**
     * Separate from the base class's private helper field, but both end up holding the same
     * singleton returned by getInstance.
     */
    private CsDatabaseHelper dbHelper;

    @Override
    protected final SQLiteOpenHelper createDbHelper(Context context) {
        return CsDatabaseHelper.getInstance(context);
    }

    @Override
    public boolean onCreate() {
        boolean isCreated = true;
        // Runs first so the application id property is set before CsDbSchema is first touched and
        // fixes AUTHORITY from it.
        super.onCreate();
        try {
            if (!initialized2) {
                initialized2 = true;

                // The "/#" patterns match only a numeric last segment, so shares/42 gives
                // SHARES_ITEM while shares/abc matches nothing; links and summary groups have no
                // item pattern.
                uriMatcher2.addURI(CsDbSchema.AUTHORITY, CsDbSchema.PATH_SHARES, CsDbSchema.SHARES);
                uriMatcher2.addURI(CsDbSchema.AUTHORITY, CsDbSchema.PATH_SHARES + "/#", CsDbSchema.SHARES_ITEM);
                uriMatcher2.addURI(CsDbSchema.AUTHORITY, CsDbSchema.PATH_MEMBERS, CsDbSchema.MEMBERS);
                uriMatcher2.addURI(CsDbSchema.AUTHORITY, CsDbSchema.PATH_MEMBERS + "/#", CsDbSchema.MEMBERS_ITEM);
                uriMatcher2.addURI(CsDbSchema.AUTHORITY, CsDbSchema.PATH_RESOURCES, CsDbSchema.RESOURCES);
                uriMatcher2.addURI(CsDbSchema.AUTHORITY, CsDbSchema.PATH_RESOURCES + "/#", CsDbSchema.RESOURCES_ITEM);
                uriMatcher2.addURI(CsDbSchema.AUTHORITY, CsDbSchema.PATH_OWNERS, CsDbSchema.OWNERS);
                uriMatcher2.addURI(CsDbSchema.AUTHORITY, CsDbSchema.PATH_OWNERS + "/#", CsDbSchema.OWNERS_ITEM);
                uriMatcher2.addURI(CsDbSchema.AUTHORITY, CsDbSchema.PATH_LINKS, CsDbSchema.LINKS);
                uriMatcher2.addURI(CsDbSchema.AUTHORITY, CsDbSchema.PATH_RESOURCE_SUMMARY_GROUPS, CsDbSchema.SUMMARY_GROUPS);
            }

            dbHelper = CsDatabaseHelper.getInstance(getContext());
        } catch (RuntimeException e) {
            isCreated = false;
        }
        return isCreated;
    }

    @Override
    protected final ThreadLocal<CsTransaction> createTransactionHolder() {
        return transactions;
    }

    @Override
    protected final Uri insertInternal(Uri uri, ContentValues contentValues) {
        String tableName = null;
        long rowId = -1;
        // Only collection URIs insert; item URIs and unknown URIs leave rowId at -1, so the method
        // returns null.
        switch (uriMatcher2.match(uri)) {
            case CsDbSchema.SHARES:
                CsDatabaseHelper databaseHelper1 = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase db = databaseHelper1.getWritableDatabase();
                // Null or empty values are skipped, which also gives null; SQLiteDatabase.insert
                // returns -1 on a constraint or other error, with the same result.
                if (db != null && contentValues != null && contentValues.size() > 0) {
                    tableName = CsDbSchema.PATH_SHARES;
                    rowId = db.insert(tableName, null, contentValues);
                }
                break;

            case CsDbSchema.MEMBERS:
                CsDatabaseHelper databaseHelper2 = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase db2 = databaseHelper2.getWritableDatabase();
                if (db2 != null && contentValues != null && contentValues.size() > 0) {
                    tableName = CsDbSchema.PATH_MEMBERS;
                    rowId = db2.insert(tableName, null, contentValues);
                }
                break;
            case CsDbSchema.RESOURCES:
                CsDatabaseHelper databaseHelper3 = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase db3 = databaseHelper3.getWritableDatabase();
                if (db3 != null && contentValues != null && contentValues.size() > 0) {
                    tableName = CsDbSchema.PATH_RESOURCES;
                    rowId = db3.insert(tableName, null, contentValues);

                }
                break;
            case CsDbSchema.OWNERS:
                CsDatabaseHelper databaseHelper4 = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase db4 = databaseHelper4.getWritableDatabase();
                if (db4 != null && contentValues != null && contentValues.size() > 0) {
                    tableName = CsDbSchema.PATH_OWNERS;
                    rowId = db4.insert(tableName, null, contentValues);
                }
                break;

            case CsDbSchema.LINKS:
                CsDatabaseHelper databaseHelper5 = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase db5 = databaseHelper5.getWritableDatabase();
                if (db5 != null && contentValues != null && contentValues.size() > 0) {
                    tableName = CsDbSchema.PATH_LINKS;
                    rowId = db5.insert(tableName, null, contentValues);
                }
                break;

            case CsDbSchema.SUMMARY_GROUPS:
                CsDatabaseHelper databaseHelper6 = CsDatabaseHelper.getInstance(getContext());
                SQLiteDatabase db6 = databaseHelper6.getWritableDatabase();
                if (db6 != null && contentValues != null && contentValues.size() > 0) {
                    // A literal table name, because PATH_RESOURCE_SUMMARY_GROUPS ends in an s that
                    // the table name lacks.
                    tableName = "resourceSummaryGroup";
                    rowId = db6.insert(tableName, null, contentValues);
                }
                break;

            default:
                break;

        }
        // The new row id is appended to the request URI, e.g. row 5 inserted through .../shares
        // returns .../shares/5.
        return rowId >= 0 ? ContentUris.withAppendedId(uri, rowId) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Goes through the base insert so the write runs inside the thread's transaction.
        return super.insert(uri, contentValues);
    }

    @Override
    protected final int deleteInternal(Uri uri, String s, String[] as) {
        int deletedRows = 0;
        int uriType = uriMatcher2.match(uri);
        CsDatabaseHelper databaseHelper = CsDatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();


        if (db != null) {
            switch (uriType) {
                case CsDbSchema.SHARES:
                    deletedRows = db.delete(CsDbSchema.PATH_SHARES, s, as);
                    break;
                case CsDbSchema.SHARES_ITEM:
                    // The numeric segment becomes the share_uid value and any caller selection is
                    // ANDed on, e.g. shares/42 with selection is_viewed = 0 deletes where
                    // share_uid = 42 AND is_viewed = 0; selectionArgs fill placeholders in the
                    // caller's part.
                    String share_uid = uri.getLastPathSegment();
                    String mShareUID = "share_uid = ";
                    mShareUID += share_uid;
                    if (!TextUtils.isEmpty(s)) {
                        mShareUID += " AND " + s;
                    }
                    deletedRows = db.delete(CsDbSchema.PATH_SHARES, mShareUID, as);
                    break;
                case CsDbSchema.MEMBERS:
                    deletedRows = db.delete(CsDbSchema.PATH_MEMBERS, s, as);
                    break;
                case CsDbSchema.RESOURCES:
                    deletedRows = db.delete(CsDbSchema.PATH_RESOURCES, s, as);
                    break;
                case CsDbSchema.OWNERS:
                    deletedRows = db.delete(CsDbSchema.PATH_OWNERS, s, as);
                    break;
                case CsDbSchema.LINKS:
                    deletedRows = db.delete(CsDbSchema.PATH_LINKS, s, as);
                    break;
                case CsDbSchema.SUMMARY_GROUPS:
                    deletedRows = db.delete("resourceSummaryGroup", s, as);
                    break;
                default:
                    // The registered item URIs for members, resources and owners also reach here
                    // and throw, as does any unmatched URI.
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
            // getTransaction is non-null here because the base delete began one before calling in.
            // The per-URI notice is skipped for exclusive transactions; the base delete still
            // marks the transaction changed, so endTransaction later calls notifyChanged.
            if (deletedRows > 0 && !getTransaction().isExclusive()) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return deletedRows;
    }

    @Override
    protected final void notifyChanged() {
        // Called by the base class when a finished transaction was marked changed; one
        // notification on the root authority URI covers the whole transaction.
        getContext().getContentResolver().notifyChange(CsDbSchema.CONTENT_URI, null);
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onCommit() {

    }

    @Override
    public void onRollback() {

    }

    /**
     * Reads through getReadableDatabase with the same URI codes as delete; the cursor is
     * registered to the request URI, and null is returned when no database was obtained.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Uses SQLiteQueryBuilder to build the query
        Cursor queryCursor = null;
        String mSortOrder = sortOrder;
        int uriType = uriMatcher2.match(uri);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        CsDatabaseHelper databaseHelper = CsDatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        if (db != null) {
            switch (uriType) {
                case CsDbSchema.SHARES:
                    queryBuilder.setTables(CsDbSchema.PATH_SHARES);
                    mSortOrder = sortOrder;
                    // Shares default to newest first by last_modified_date when the caller gives
                    // no order; other tables keep the caller's order, possibly none.
                    if (TextUtils.isEmpty(sortOrder)) {
                        String orderBy = "last_modified_date DESC";
                        mSortOrder = orderBy;
                    }
                    break;
                case CsDbSchema.SHARES_ITEM:
                    queryBuilder.setTables(CsDbSchema.PATH_SHARES);
                    String share_id = uri.getLastPathSegment();
                    String mShareUID = "share_uid = ";
                    mShareUID += share_id;
                    // The builder combines appendWhere with the caller's selection, so a selection
                    // narrows the single share further; the caller's sortOrder is used as given.
                    queryBuilder.appendWhere(mShareUID);
                    break;
                case CsDbSchema.MEMBERS:
                    queryBuilder.setTables(CsDbSchema.PATH_MEMBERS);
                    break;
                case CsDbSchema.RESOURCES:
                    queryBuilder.setTables(CsDbSchema.PATH_RESOURCES);
                    break;
                case CsDbSchema.OWNERS:
                    queryBuilder.setTables(CsDbSchema.PATH_OWNERS);
                    break;
                case CsDbSchema.LINKS:
                    queryBuilder.setTables(CsDbSchema.PATH_LINKS);
                    break;
                case CsDbSchema.SUMMARY_GROUPS:
                    queryBuilder.setTables("resourceSummaryGroup");
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
            }

            queryCursor = queryBuilder.query(db, projection, selection,
                    selectionArgs, null, null, mSortOrder);
            if (queryCursor != null) {
                // Observers of this cursor are told of notifyChange calls on the request URI, such
                // as the per-URI one in deleteInternal.
                queryCursor.setNotificationUri(getContext().getContentResolver(),
                        uri);
            }
        }
        return queryCursor;
    }
}
