package com.vallevel.tools.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs "selection IN (ids)" queries over a long list of ids, a chunk of ids per query, and
 * iterates the rows of all of them: next() gives the cursor positioned on the next row.
 */
public class SelectInIterator implements Iterator<Cursor> {

    /** Ids per query, below SQLite's limit of bound arguments. */
    static final int CHUNK_SIZE = 500;

    private final Context context;
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final Iterator<String> ids;
    private Cursor cursor;
    private boolean rowPending;

    /**
     * @param selection selection ending with "IN "; the list of ids is appended to it
     * @param selectionArgs arguments of the selection before the ids, or null
     * @param count number of ids (a hint)
     */
    public SelectInIterator(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, Iterator<String> ids, int count) {
        this.context = context;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs == null ? new String[0] : selectionArgs;
        this.ids = ids;
    }

    public boolean hasNext() {
        while (!rowPending) {
            if (cursor != null && cursor.moveToNext()) {
                rowPending = true;
            } else {
                if (cursor != null)
                    cursor.close();
                cursor = null;
                if (!ids.hasNext())
                    return false;
                cursor = queryNextChunk();
            }
        }
        return true;
    }

    public Cursor next() {
        if (!hasNext())
            throw new java.util.NoSuchElementException();
        rowPending = false;
        return cursor;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public void close() {
        if (cursor != null)
            cursor.close();
        cursor = null;
        rowPending = false;
    }

    private Cursor queryNextChunk() {
        List<String> args = new ArrayList<String>();
        for (String arg : selectionArgs)
            args.add(arg);
        StringBuilder in = new StringBuilder("(");
        for (int n = 0; n < CHUNK_SIZE && ids.hasNext(); n++) {
            in.append(n == 0 ? "?" : ",?");
            args.add(ids.next());
        }
        in.append(')');
        return context.getContentResolver().query(uri, projection, selection + in,
                args.toArray(new String[args.size()]), null);
    }
}
