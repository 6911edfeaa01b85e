/*
 * Keeps requests and their cached files in a SQLite database, one table per first path segment; a
 * second segment is an operation id that where turns into a filter. Every successful write
 * notifies observers of the request's URI, which is how a helper watching a request row learns of
 * its response.
 */
package com.vallevel.service.request;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stores the requests and their responses; a change of a request is notified on its URI
 * (RequestData.CONTENT_URI/operationId) unless the URI says notify=false.
 */
public class RequestProvider extends ContentProvider {

    private static final String NOTIFY = "notify";

    private SQLiteOpenHelper helper;

    /** The URI, telling the provider whether to notify observers of the change. */
    public static Uri appendNotification(Uri uri, boolean notify) {
        return uri.buildUpon().appendQueryParameter(NOTIFY, String.valueOf(notify)).build();
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "requests.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder sql = new StringBuilder("CREATE TABLE " + RequestTables.RequestData.TABLE
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
                String[] columns = RequestTables.RequestData.PROJECTION;
                // Starts at 1 to skip _id, declared above as the key. Names starting with _string,
                // plus _response_value and _request_factory, become TEXT, _bundle_param BLOB, the
                // rest INTEGER: _string_param3 is TEXT, _retried INTEGER.
                for (int i = 1; i < columns.length; i++) {
                    String column = columns[i];
                    String type = column.startsWith("_string") || column.equals("_response_value")
                            || column.equals("_request_factory") ? "TEXT" : column.equals("_bundle_param") ? "BLOB" : "INTEGER";
                    sql.append(", ").append(column).append(' ').append(type);
                }
                // Inserting an existing operation id replaces its row, so an id never has two
                // rows.
                db.execSQL(sql.append(", UNIQUE(_operation_id) ON CONFLICT REPLACE)").toString());
                db.execSQL("CREATE TABLE " + RequestTables.FileCache.TABLE
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _operation_id INTEGER, _path TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The selection, limited to the operation id when the URI names one. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2)
            return selection;
        // A non-numeric id throws NumberFormatException. Example: .../request/42 with selection
        // _status=1 gives _operation_id=42 AND (_status=1).
        String byId = "_operation_id=" + Long.parseLong(uri.getPathSegments().get(1));
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri, String operationId) {
        if ("false".equals(uri.getQueryParameter(NOTIFY)))
            return;
        // The query is dropped so observers registered on the plain URI match; a table URI gets
        // the operation id appended.
        Uri changed = uri.buildUpon().clearQuery().build();
        if (operationId != null && changed.getPathSegments().size() < 2)
            changed = Uri.withAppendedPath(changed, operationId);
        getContext().getContentResolver().notifyChange(changed, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs, null,
                null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.vallevel." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert gives -1 on failure; then null is returned and nothing is
        // notified.
        if (helper.getWritableDatabase().insert(table(uri), null, values) < 0)
            return null;
        String operationId = values.getAsString("_operation_id");
        // The returned URI ends with the operation id, not the row id, matching how requests are
        // addressed.
        Uri inserted = Uri.withAppendedPath(uri.buildUpon().clearQuery().build(), operationId);
        notifyChange(uri, operationId);
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        // With no row changed, nothing is notified; otherwise the given URI is notified, with its
        // id if it had one.
        if (count > 0)
            notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
        if (count > 0)
            notifyChange(uri, null);
        return count;
    }
}
