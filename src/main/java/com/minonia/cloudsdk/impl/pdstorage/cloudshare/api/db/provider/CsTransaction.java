/*
 * Holds one thread's provider transaction: an exclusive flag fixed at creation, a changed flag,
 * and the databases on which it has begun transactions. setSuccessful and endAll act on the
 * databases only when the transaction is not exclusive or the caller passes allowOuter, so
 * single-row calls nested in a batch leave the outer work open. endAll then clears the lists and
 * resets the changed flag.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsTransaction {

    private final boolean exclusive;

    private boolean changed;

    private final List<SQLiteDatabase> databases;

    private final Map<String, SQLiteDatabase> databaseMap;

    public CsTransaction(boolean exclusive) {
        this.exclusive = exclusive;
        this.databases = new ArrayList<SQLiteDatabase>();
        this.databaseMap = new HashMap<String, SQLiteDatabase>();
        changed = false;
    }

    public final boolean isExclusive() {
        return exclusive;
    }

    public final boolean isChanged() {
        return changed;
    }

    public final void markChanged() {
        this.changed = true;
    }

    /**
     * A repeated key is ignored, so each database's transaction is begun at most once. New
     * databases go to the front, so endAll ends them in the reverse of the order in which they
     * joined.
     */
    public final void addDatabase(SQLiteDatabase db, String key,
            SQLiteTransactionListener listener) {
        if (!databaseMap.containsKey(key)) {
            databases.add(0, db);
            databaseMap.put(key, db);
            if (listener != null) {
                db.beginTransactionWithListener(listener);
            } else {
                db.beginTransaction();
            }
        }
    }

    public final void setSuccessful(boolean allowOuter) {
        if (!exclusive || allowOuter) {
            for (SQLiteDatabase db : databases) {
                db.setTransactionSuccessful();
            }
        }
    }

    public final void endAll(boolean allowOuter) {
        if (!exclusive || allowOuter) {
            for (SQLiteDatabase db : databases) {
                db.endTransaction();
            }
            databases.clear();
            databaseMap.clear();
            changed = false;
        }
    }
}
