/*
 * Serves a SQLite database of two tables through content URIs. One table records cached image
 * files by content id, type code and last access time; the other records on-device image files by
 * content id. Each CRUD method runs the URI through the static matcher to pick a table, and a URI
 * ending in a numeric id narrows the operation to that one row. The inner helper creates both
 * tables when the database file is first opened; that helper is built in onCreate, so every other
 * method depends on onCreate having run. Inserts, updates and deletes notify observers of the URI,
 * and query registers its cursor for those notifications.
 */
package com.att.android.digitallocker.async.disk;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.att.android.digitallocker.async.disk.DiskCachedImages.CacheColumns;
import com.att.android.digitallocker.async.disk.DiskCachedImages.DeviceImageColumns;

import java.util.HashSet;

public class DiskCacheProvider extends ContentProvider {

    public static final String TAG = "DigitalLocker.DiskCacheProvider";

    private static final String DB_NAME = "imageCache.db";
    /**
     * Raising this makes the helper call onUpgrade on an existing file, which drops and recreates
     * the cache table only, so cache rows are lost while the device image table stays as it is.
     */
    private static final int DB_VERSION = 2;
    private static final String CACHE_DB_TABLE = "disk_cache";
    private static final String DEVICE_DB_TABLE = "device_images";

    /**
     * MIME types returned by getType: the dir form describes a whole-table URI and the item form
     * describes a URI ending in a row id.
     */
    private static final String CACHED_ITEM_TYPE = "vnd.android.cursor.item/com.att.android.cache";
    private static final String CACHED_LIST_TYPE = "vnd.android.cursor.dir/com.att.android.cache";
    private static final String DEVICE_ITEM_TYPE = "vnd.android.cursor.item/com.att.android.device_image";
    private static final String DEVICE_LIST_TYPE = "vnd.android.cursor.dir/com.att.android.device_image";

    /**
     * Match codes switched on by every method; odd codes mean a whole table and even codes mean a
     * single row named by a trailing number.
     */
    private static final int CACHED_IMAGES = 1;
    private static final int CACHED_IMAGE_ID = 2;
    private static final int DEVICE_IMAGES = 3;
    private static final int DEVICE_IMAGE_ID = 4;

    private SQLiteOpenHelper mOpenHelper = null;
    private final static UriMatcher uriMatcher;

    /**
     * Default projections that query substitutes when the caller passes null, so only these
     * columns come back.
     */
    private static final String[] readableCacheColumns = {CacheColumns._ID, CacheColumns.CONTENT_ID, CacheColumns.LAST_ACCESS, CacheColumns.FILE_PATH, CacheColumns.IMAGE_TYPE};
    private static final String[] readableDeviceImageColumns = {DeviceImageColumns._ID, DeviceImageColumns.CONTENT_ID, DeviceImageColumns.FILE_PATH};
    private static HashSet<String> readableCacheColumnsSet;
    private static HashSet<String> readableDeviceImageColumnsSet;
    static {
        // NO_MATCH makes any unregistered URI match as -1, which every method turns into
        // IllegalArgumentException. The "#" wildcard accepts digits only, so cached_images/12
        // gives CACHED_IMAGE_ID while cached_images/abc matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(DiskCachedImages.AUTHORITY, "cached_images", CACHED_IMAGES);
        uriMatcher.addURI(DiskCachedImages.AUTHORITY, "cached_images/#", CACHED_IMAGE_ID);
        uriMatcher.addURI(DiskCachedImages.AUTHORITY, "device_images", DEVICE_IMAGES);
        uriMatcher.addURI(DiskCachedImages.AUTHORITY, "device_images/#", DEVICE_IMAGE_ID);

        readableCacheColumnsSet = new HashSet<String>();
        for (String column : readableCacheColumns) {
            readableCacheColumnsSet.add(column);
        }
        readableDeviceImageColumnsSet = new HashSet<String>();
        for (String column : readableDeviceImageColumns) {
            readableDeviceImageColumnsSet.add(column);
        }
    }

    @Override
    public boolean onCreate() {

        Log.d(TAG, "onCreate() called");
        // Only the helper is built here; the database file is opened on the first
        // getWritableDatabase or getReadableDatabase call, and that is when the helper's onCreate
        // or onUpgrade runs.
        mOpenHelper = new DatabaseHelper(this.getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {

        int match = uriMatcher.match(uri);
        String type;

        switch (match) {
        case CACHED_IMAGES:
            type = CACHED_LIST_TYPE;
            break;
        case CACHED_IMAGE_ID:
            type = CACHED_ITEM_TYPE;
            break;
        case DEVICE_IMAGES:
            type = DEVICE_LIST_TYPE;
            break;
        case DEVICE_IMAGE_ID:
            type = DEVICE_ITEM_TYPE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        String tableName;

        // Only whole-table URIs are accepted, so an item URI such as cached_images/5 is rejected,
        // since the database assigns the new row's id.
        if (uriMatcher.match(uri) == CACHED_IMAGES) {
            tableName = CACHE_DB_TABLE;
            // Make sure the last_access column has a value.
            if (initialValues.containsKey(CacheColumns.LAST_ACCESS) == false) {
                // The caller's ContentValues object is modified: a missing last_access gets the
                // current epoch millis, so every cache row has a time for oldest-first ordering by
                // last_access.
                initialValues.put(CacheColumns.LAST_ACCESS, System.currentTimeMillis());
            }
        } else if (uriMatcher.match(uri) == DEVICE_IMAGES) {
            tableName = DEVICE_DB_TABLE;
        } else {
            throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }

        Log.d(TAG, "inserting into " + tableName + " - uri=" + uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long id = db.insert(tableName, null, initialValues);

        Uri itemUri = null;
        if (id != -1) {
            itemUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(uri, null);
        } else {
            Log.w(TAG, "unable to insert into upload queue database");
        }

        return itemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int itemCount = 0;
        String tableName;
        int matchedUri = uriMatcher.match(uri);

        switch (matchedUri) {
        case CACHED_IMAGES:
        case CACHED_IMAGE_ID:
            tableName = CACHE_DB_TABLE;
            break;
        case DEVICE_IMAGES:
        case DEVICE_IMAGE_ID:
            tableName = DEVICE_DB_TABLE;
            break;
        default:
            throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }

        Log.d(TAG, "updating " + tableName + " - uri=" + uri);

        // Empty values return 0 before the database is opened and without any notification; the
        // URI has already been checked, so a bad URI still throws.
        if (values.size() == 0) {
            // ignore the update if nothing will change
            return 0;
        }

        // If something really needs to change...
        if ((matchedUri == CACHED_IMAGE_ID) || (matchedUri == DEVICE_IMAGE_ID)) {
            // Segment 1 is the number after the table name, for example "42" from
            // device_images/42. The matcher admitted only digits, and the id is ANDed into the
            // caller's selection.
            String rowId = uri.getPathSegments().get(1);
            selection = getSelectionWithRowId(selection, Long.valueOf(rowId));
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        itemCount = db.update(tableName, values, selection, selectionArgs);
        // Observers are notified even when no rows matched.
        getContext().getContentResolver().notifyChange(uri, null);

        return itemCount;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int itemCount = 0;
        String tableName;
        int matchedUri = uriMatcher.match(uri);

        switch (matchedUri) {
        case CACHED_IMAGES:
        case CACHED_IMAGE_ID:
            tableName = CACHE_DB_TABLE;
            break;
        case DEVICE_IMAGES:
        case DEVICE_IMAGE_ID:
            tableName = DEVICE_DB_TABLE;
            break;
        default:
            throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }

        Log.d(TAG, "deleting from " + tableName + " - uri=" + uri + " and selection=" + selection);

        // Without an id segment and with a null selection, every row of the chosen table is
        // deleted.
        if ((matchedUri == CACHED_IMAGE_ID) || (matchedUri == DEVICE_IMAGE_ID)) {
            String rowId = uri.getPathSegments().get(1);
            selection = getSelectionWithRowId(selection, Long.valueOf(rowId));
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        itemCount = db.delete(tableName, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return itemCount;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String tableName;
        int matchedUri = uriMatcher.match(uri);

        switch (matchedUri) {
        case CACHED_IMAGES:
        case CACHED_IMAGE_ID:
            tableName = CACHE_DB_TABLE;
            if (projection == null) {
                projection = readableCacheColumns;
            }
            break;
        case DEVICE_IMAGES:
        case DEVICE_IMAGE_ID:
            tableName = DEVICE_DB_TABLE;
            if (projection == null) {
                projection = readableDeviceImageColumns;
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);

        if ((matchedUri == CACHED_IMAGE_ID) || (matchedUri == DEVICE_IMAGE_ID)) {
            // If the query ends in a specific record number, we're only interested in that item, so limit the
            // query to that one item. (you can only query within the rows from a single table at a time, so if you
            // need to query for two different images by ID, you have to do two queries, each with its own ID.
            qb.appendWhere(CacheColumns._ID + "=");
            qb.appendWhere(uri.getPathSegments().get(1));
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        if (cursor != null) {
            // Ties the cursor to this URI, so the notifyChange calls in insert, update and delete
            // reach it.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Parentheses around both parts keep an OR in the caller's text grouped. For example, "a=1 OR
     * b=2" with row id 5 becomes "(a=1 OR b=2) AND (_id = 5)", and a null selection gives "(_id =
     * 5)".
     */
    private static String getSelectionWithRowId(String selection, long rowId) {

        StringBuilder builder = new StringBuilder();

        if (selection != null) {
            builder.append('(').append(selection).append(") AND ");
        }
        builder.append('(').append(CacheColumns._ID).append(" = ").append(rowId).append(')');

        return builder.toString();
    }

    /**
     * Non-static inner helper that owns the database file's schema; it is invoked only by the
     * framework when the file is opened.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createCacheTable(db);
            createDeviceImageTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading simply discards the old cache table and recreates it.
            Log.i(TAG, "upgrading cache database from version " + oldVersion + " to " + newVersion + " - all old data will be discarded");

            // Dropping before creating is required because createCacheTable uses plain CREATE
            // TABLE, which fails if the table is still there.
            dropTable(db, CACHE_DB_TABLE);
            createCacheTable(db);
        }

        private void createCacheTable(SQLiteDatabase db) {
            // AUTOINCREMENT keeps row ids from being reused after deletes. image_type holds the
            // one-character type code, and last_access holds epoch millis despite the DATE
            // declaration. The content_id index serves the lookups by content id. Failures are
            // logged and rethrown, so opening the database fails.
            try {
                db.execSQL("CREATE TABLE " + CACHE_DB_TABLE +
                        " (" + CacheColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        CacheColumns.CONTENT_ID + " TEXT," +
                        CacheColumns.FILE_PATH + " TEXT," +
                        CacheColumns.IMAGE_TYPE + " VARCHAR(1)," +
                        CacheColumns.LAST_ACCESS + " DATE" +
                        ");");

                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + CacheColumns.CONTENT_ID + " ON " + CACHE_DB_TABLE + "(" + CacheColumns.CONTENT_ID + ");");
            } catch (SQLException e) {
                Log.e(TAG, "unable to create table in uploads database");
                throw e;
            }
        }

        private void createDeviceImageTable(SQLiteDatabase db) {
            try {
                // Same pattern as the cache table, without type or access columns, and with its
                // own index on content_id.
                db.execSQL("CREATE TABLE " + DEVICE_DB_TABLE +
                        " (" + DeviceImageColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        DeviceImageColumns.CONTENT_ID + " TEXT," +
                        DeviceImageColumns.FILE_PATH + " TEXT" +
                        ");");

                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + DeviceImageColumns.CONTENT_ID + " ON " + DEVICE_DB_TABLE + "(" + DeviceImageColumns.CONTENT_ID + ");");
            } catch (SQLException e) {
                Log.e(TAG, "unable to create table in uploads database");
                throw e;
            }
        }

        private void dropTable(SQLiteDatabase db, String tableName) {
            try {
                // IF EXISTS makes dropping an absent table a no-op rather than an error.
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            } catch (SQLException e) {
                Log.e(TAG, "unable to drop table in cache database");
                throw e;
            }
        }
    }
}
