/*
 * Looks up a video in the Android MediaStore by its file path and returns the earliest positive
 * value among its taken, added and modified dates, in milliseconds. Only the first matching row is
 * read. Query and column errors are swallowed; when no positive value remains, including when no
 * row matches, the method throws IllegalArgumentException, which DateHelper catches.
 */
package com.bridato.syncdrive.android.model.timeline;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaStoreDateHelper {
    private final Log log;
    private final ContentResolver contentResolver;

    @Inject
    MediaStoreDateHelper(ContentResolver contentResolver, Log log) {
        this.contentResolver = contentResolver;
        this.log = log;
    }

    public final long getDateFromMediaStore(String filePath) {
        long earliest = 0;
        Cursor cursor = null;
        try {
            // The column order matters: the loop treats index 0 as milliseconds and scales the
            // other two from seconds.
            String[] strArr = new String[]{"datetaken", "date_added", "date_modified"};
            // Matches on the "_data" column, with the path passed as a bound argument.
            String format = String.format("%s=?", new Object[]{"_data"});
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, strArr, format, new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnCount = cursor.getColumnCount();
                int i = 0;
                while (i < columnCount) {
                    long candidate;
                    try {
                        // "datetaken" is in milliseconds, the other columns are in seconds
                        long unitFactor = (long) (i == 0 ? 1 : 1000);
                        // Example: a date_added of 1700000000 seconds becomes 1700000000000 ms.
                        candidate = cursor.getLong(i) * unitFactor;
                        if (candidate > 0) {
                            // An earliest value of 0 means nothing has been found yet, so the
                            // first positive column is taken as it is.
                            candidate = earliest != 0 ? Math.min(earliest, candidate) : candidate;
                        } else {
                            // A zero or negative column, like a column that throws below, keeps
                            // the current earliest value.
                            candidate = earliest;
                        }
                    } catch (Exception e) {
                        candidate = earliest;
                    }
                    i++;
                    earliest = candidate;
                }
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed even if the query or a column read failed, and errors from
            // close are ignored.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
        }
        if (earliest > 0) {
            return earliest;
        }
        throw new IllegalArgumentException("No valid date found");
    }
}
