package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * Builds a query on one table from several selections, each kept in parentheses and joined with
 * AND, with their arguments in the same order.
 */
public class SelectionBuilder {

    private static final String TAG = "SelectionBuilder";

    private final Log log;
    private String table = null;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    @Inject
    public SelectionBuilder(Log log) {
        this.log = log;
    }

    /**
     * Sets the table to query.
     */
    public final SelectionBuilder a(String table) {
        this.table = table;
        return this;
    }

    /**
     * Appends a selection; an empty one is skipped, but only when it comes without arguments.
     */
    public final SelectionBuilder a(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public final String getSelection() {
        return selection.toString();
    }

    public final String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    /**
     * Runs the query on the table set before.
     */
    public final Cursor a(SQLiteDatabase db, String[] columns, String orderBy) {
        if (table == null) {
            throw new IllegalStateException("Table not specified");
        }
        log.d(TAG, "query(columns=" + Arrays.toString(columns) + ") " + this);
        return db.query(table, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + table + ", selection=" + getSelection() + ", selectionArgs="
                + selectionArgs + "]";
    }
}
