/*
 * Serves read, update and delete requests on the repository and file tables through four URI
 * patterns, and refuses inserts. onCreate first creates the CloudSDK instance and then takes the
 * log, the VaultDatabase and the VaultContract from the shared object, so the matcher built from
 * the contract's authority depends on that step succeeding. Each request maps its URI to a code
 * from 1 to 4, picks the table, and for the item codes adds an _id condition taken from the last
 * path segment. Queries register their URI for change notifications, and deletes or updates that
 * touch at least one row send a notification on the request URI.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.util.SelectionBuilder;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

/**
 * Content Provider for querying local vault database
 *
 * see {@link VaultContract} for supported uris
 *
 */
public class VaultProvider extends ContentProvider {
    /** The Vault log for the CloudSDK */
    Log log;

    /** database access for Vault */
    VaultDatabase database;

    /** content resolver to reference for the registered content provider */
    ContentResolver contentResolver;

    /** contract for vault */
    VaultContract contract;

    /**
     * Guards initUriMatcher so the matcher is built once even though onCreate, getType and query
     * all call it.
     */
    private boolean initialized;

    /** matcher for contract uris */
    private UriMatcher uriMatcher;

    public VaultProvider() {
    }

    @Override
    public boolean onCreate() {
        try {
            // The shared object read below is filled by this call, so it has to run first.
            CloudSDK.createInstance(getContext(), new LogImpl());

            ICloudSDKShareObject iCloudSDKShareObject = CloudSDKShareObjectImpl.getInstance();

            log = iCloudSDKShareObject.getLog();

            database = iCloudSDKShareObject.getVaultDatabase();

            contentResolver = getContext().getApplicationContext().getContentResolver();

            contract = iCloudSDKShareObject.getVaultContract();

            initUriMatcher();
        } catch (CloudSDKException e) {
            // An SDK setup failure reports the provider as not created; fields after the failing
            // step stay null.
            return false;
        }

        return true;
    }

    /**
     * Initializes matchers for all supported content uris.
     */
    private void initUriMatcher() {
        if (!initialized) {
            final String authority = contract.getAuthority();
            // With NO_MATCH an unknown URI returns -1, which lands in each switch's default
            // branch.
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(authority, "repository", 1);
            // The * matches one path segment of any text, so the path repository/7 gives code 2
            // while repository alone gives code 1.
            uriMatcher.addURI(authority, "repository/*", 2);
            uriMatcher.addURI(authority, "file", 3);
            uriMatcher.addURI(authority, "file/*", 4);

            initialized = true;
        }
    }

    @Override
    public String getType(Uri uri) {
        initUriMatcher();
        final int match = uriMatcher.match(uri);
        final String newUri;
        switch (match) {
            case 1:
                // Codes 1 and 3 name whole tables and get dir MIME types; codes 2 and 4 name one
                // row and get item types.
                newUri = "vnd.android.cursor.dir/vnd.vaultsyncadapter.repository";
                break;
            case 2:
                newUri = "vnd.android.cursor.item/vnd.vaultsyncadapter.repository";
                break;
            case 3:
                newUri = "vnd.android.cursor.dir/vnd.vaultsyncadapter.file";
                break;
            case 4:
                newUri = "vnd.android.cursor.item/vnd.vaultsyncadapter.file";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return newUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        initUriMatcher();
        Cursor cursor;

        // wait for resume if pre-H and paused
        synchronized (database) {
            // Below Honeycomb the database runs without write-ahead logging, so a read waits while
            // the database is marked paused. The wait releases this object's monitor until another
            // thread calls notify on it; an interrupt is swallowed and the wait starts again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (database.isPaused()) {
                    boolean waitForWakeup = true;
                    while (waitForWakeup) {
                        try {
                            database.wait();
                            waitForWakeup = false;
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }

        // The first open may run onCreate or onUpgrade of VaultDatabase before a cursor is
        // returned.
        final SQLiteDatabase db = database.getReadableDatabase();
        final SelectionBuilder builder = new SelectionBuilder(log);
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1:
                // return all repositories
                builder.a("repository").a(selection, selectionArgs);
                cursor = builder.a(db, projection, sortOrder);
                // Registering the request URI lets observers of it hear about the change
                // notifications sent by delete and update.
                cursor.setNotificationUri(contentResolver, uri);
                break;
            // The id value is the last path segment, e.g. "7" for repository/7, handed over with
            // the "_id=?" text before the table and the caller's own selection.
            case 2:
                // query a single repository by id
                builder.a(BaseColumns._ID + "=?", uri.getLastPathSegment());
                builder.a("repository").a(selection, selectionArgs);
                cursor = builder.a(db, projection, sortOrder);
                cursor.setNotificationUri(contentResolver, uri);
                break;
            case 3:
                // query files
                builder.a("file").a(selection, selectionArgs);
                cursor = builder.a(db, projection, sortOrder);
                cursor.setNotificationUri(contentResolver, uri);
                break;
            case 4:
                // query a single file by id
                builder.a(BaseColumns._ID + "=?", uri.getLastPathSegment());
                builder.a("file").a(selection, selectionArgs);
                cursor = builder.a(db, projection, sortOrder);
                cursor.setNotificationUri(contentResolver, uri);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows are never added through this provider; any insert call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = 0;
        final SQLiteDatabase db = database.getWritableDatabase();

        // The matcher is used as built by onCreate; this method does not call initUriMatcher
        // itself.
        switch (uriMatcher.match(uri)) {
            case 1:
                // delete all repositories
                rows = db.delete("repository", selection, selectionArgs);
                break;
            case 2:
                // delete a single repository by id
                final String id = uri.getLastPathSegment();
                // The caller's selection is wrapped in parentheses so an OR inside it cannot
                // escape the id condition; e.g. id 7 with selection "size>?" and args ["100"]
                // gives "_id=? AND (size>?)" with args ["7","100"].
                StringBuilder where = new StringBuilder(BaseColumns._ID + "=?");

                if (!TextUtils.isEmpty(selection)) {
                    where.append(" AND (" + selection + ")");
                }

                rows = db.delete("repository", where.toString(), prependArg(id, selectionArgs));
                break;
            case 3:
                // delete files
                rows = db.delete("file", selection, selectionArgs);
                break;
            case 4:
                // delete a single file by id
                final String fileId = uri.getLastPathSegment();
                StringBuilder whereClause = new StringBuilder(BaseColumns._ID + "=?");

                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (" + selection + ")");
                }

                rows = db.delete("file", whereClause.toString(), prependArg(fileId, selectionArgs));
                break;
            default:
                // Unlike query and getType, an unknown URI here raises IllegalArgumentException.
                throw new IllegalArgumentException("delete() Unknown URL " + uri);
        }
        // When no row matched, no notification is sent and observers are not woken.
        if (rows > 0) {
            // something was deleted, notify
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        final SQLiteDatabase db = database.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case 1:
                // update all repositories
                count = db.update("repository", values, selection, selectionArgs);
                break;
            case 2:
                // update a single repository by id
                final String id = uri.getLastPathSegment();
                StringBuilder where = new StringBuilder(BaseColumns._ID + "=?");

                if (!TextUtils.isEmpty(selection)) {
                    where.append(" AND (" + selection + ")");
                }

                // Same id handling as in delete: the id is prepended so that it binds to the first
                // placeholder, the one in "_id=?".
                count = db.update("repository", values, where.toString(), prependArg(id, selectionArgs));
                break;
            case 3:
                // update files
                count = db.update("file", values, selection, selectionArgs);
                break;
            case 4:
                // update a single file by id
                final String fileId = uri.getLastPathSegment();
                StringBuilder whereClause = new StringBuilder(BaseColumns._ID + "=?");

                if (!TextUtils.isEmpty(selection)) {
                    whereClause.append(" AND (" + selection + ")");
                }

                count = db.update("file", values, whereClause.toString(), prependArg(fileId, selectionArgs));

                break;

            default:
                // An unknown URI updates nothing and returns 0 without throwing or notifying.
                break;
        }

        if (count > 0) {
            // something was updated, notify
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    /**
     * Returns a new array with arg at index 0 followed by args in their order; null args gives a
     * one-element array, and so does an empty array.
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
}
