/*
 * Serves media-store queries from an in-memory list of rows. add records a file under a kind with
 * the usual media columns. query returns the rows whose kind matches the URI's second path
 * segment, optionally narrowed to one _ID, and projects them onto the requested columns.
 */
package com.bridato.syncdrive.android.ui.upload;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bridato.syncdrive.android.ui.QueryOnlyProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * For the upload tests: the device's media store ("media" authority) with the pictures, videos and songs that a
 * test puts on the device's storage, each a row of the columns that the store keeps.
 */
public class DeviceMedia extends QueryOnlyProvider {
    /**
     * Static, so every instance sees the same rows; rows stay in the order added, and each row's
     * _ID comes from its place in the list.
     */
    private static final List<Map<String, Object>> ROWS = new ArrayList<Map<String, Object>>();

    /** A file on the device, known to the media store under its kind ("images", "video", "audio"). */
    public static void add(String kind, File file, String mimeType) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        long now = System.currentTimeMillis();
        String name = file.getName();
        row.put("kind", kind);
        // _ID counts from 1: the first row added gets 1, the third gets 3.
        row.put(MediaStore.MediaColumns._ID, (long) ROWS.size() + 1);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // The title is the name up to its last dot ("new.jpg" gives "new"); a name with no dot
        // makes lastIndexOf return -1 and substring throw.
        row.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // DATE_ADDED and DATE_MODIFIED are in seconds, while datetaken keeps milliseconds.
        row.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
        row.put("datetaken", now);
        // The audio columns go on every row whatever its kind, so any row can answer a query for
        // them.
        row.put(MediaStore.Audio.AudioColumns.ARTIST, "Artist");
        row.put(MediaStore.Audio.AudioColumns.ALBUM, "Album");
        row.put(MediaStore.Audio.AudioColumns.DURATION, 1000L);
        row.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        ROWS.add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        String[] columns = projection;
        if (columns == null) {
            // With no projection, the columns are the first row's keys in insertion order, or none
            // when no row exists.
            columns = new ArrayList<String>(ROWS.isEmpty() ? new ArrayList<String>() : ROWS.get(0).keySet()).toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : ROWS) {
            // A fourth segment, as in .../images/media/2, selects by id: byId is true for rows
            // whose _ID differs, and those rows are skipped.
            boolean byId = segments.size() > 3 && !String.valueOf(row.get(MediaStore.MediaColumns._ID)).equals(segments.get(3));
            if (kind.equals(row.get("kind")) && !byId) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Strips an alias and a table prefix: "x as _data" becomes "_data" and
                    // "images._id" becomes "_id"; a column the row lacks reads as null.
                    String column = columns[i].replaceAll(".* as ", "").replaceAll("^.*\\.", "");
                    values[i] = row.get(column);
                }
                cursor.addRow(values);
            }
        }
        // Selection, its arguments and the sort order play no part; rows come back in insertion
        // order.
        return cursor;
    }
}
