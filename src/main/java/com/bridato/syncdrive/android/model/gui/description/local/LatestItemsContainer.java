/*
 * Holds parallel arrays of media cursors and their content URIs and picks the cursor whose next
 * row was added most recently, comparing each cursor's DATE_ADDED value without advancing it.
 * getLatestCursor records the winning position and getLatestUri reads it, so they must be called
 * in that order. The total count sums rows over every non-null cursor.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.minonia.util.Log;
import com.minonia.util.ObjectArray;

/**
 * Wraps an array of cursors, with methods to retrieve either the latest cursor or the total count of the elements in
 * the cursors.
 */
public class LatestItemsContainer {

    private final Log log;
    private final Cursor[] cursors;
    private final Uri[] uris;
    /**
     * Set by getLatestCursor, or -1 when nothing was chosen; before the first call it is 0, so
     * getLatestUri would return uris[0].
     */
    private int latestIndex;

    public LatestItemsContainer(final Log log, final Cursor[] cursors, final Uri[] uris) {
        this.log = log;
        this.cursors = cursors;
        this.uris = uris;
    }

    public final int getTotalCount() {
        int count = 0;
        for (final Cursor cursor : cursors) {
            if (cursor != null) {
                count += cursor.getCount();
            }
        }
        return count;
    }

    public final Cursor getLatestCursor() {
        latestIndex = -1;
        final Cursor latestCursor;
        if (cursors.length == 0) {
            latestCursor = null;
        } else if (cursors.length == 1) {
            // With a single cursor it is returned as is, even if null or empty; dates are compared
            // only when there are several.
            latestIndex = 0;
            latestCursor = cursors[0];
        } else {
            // A timestamp stays 0 for a null or exhausted cursor, or one without DATE_ADDED, and
            // the strict comparison below means such a cursor can never win.
            long latestDate = 0;
            final long[] timestamps = new long[cursors.length];
            int index = 0;
            // Peek at the next row's date of each cursor without moving it
            for (final Cursor cursor : cursors) {
                if (cursor != null && cursor.moveToNext()) {
                    final int dateColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
                    if (dateColumn >= 0) {
                        timestamps[index] = cursor.getLong(dateColumn);
                    }
                    // Steps back so the caller's next moveToNext still lands on the peeked row.
                    cursor.moveToPrevious();
                }
                index++;
            }

            int ind = 0;
            for (final long timestamp : timestamps) {
                // Strict greater-than keeps the earliest cursor on ties: dates 100, 250, 250 give
                // latestIndex 1.
                if (timestamp > latestDate) {
                    latestDate = timestamp;
                    latestIndex = ind;
                }
                ind++;
            }
            if (latestIndex >= 0) {
                latestCursor = cursors[latestIndex];
            } else {
                new ObjectArray<>((char) 0);
                latestCursor = null;
            }
        }
        return latestCursor;
    }

    public final Uri getLatestUri() {
        final Uri latestUri;
        // Relies on uris lining up index-for-index with cursors.
        if (latestIndex >= 0) {
            latestUri = uris[latestIndex];
        } else {
            latestUri = null;
        }
        return latestUri;
    }

    public final Cursor[] getCursors() {
        return cursors;
    }
}
