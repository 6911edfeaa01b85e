/*
 * Wraps every provider write in a per-thread CsTransaction, kept in a thread local that the
 * subclass supplies. Single-row insert, update and delete begin a non-exclusive transaction, or
 * join the one already open on the thread, and finish it themselves. bulkInsert and applyBatch
 * open an exclusive one, so the single-row calls nested inside them leave it open until the batch
 * ends it. When a transaction closes after delete or update changed rows, notifyChanged runs once.
 * Subclasses supply the helper, the thread local and the row operations, and must fill uriMatcher
 * before applyBatch runs.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import java.util.ArrayList;

public abstract class AbstractCsContentProvider extends ContentProvider
        implements SQLiteTransactionListener {
    public AbstractCsContentProvider() {
    }

    /**
     * Filled by the subclass; applyBatch reads it to spot code 7000 on the first operation.
     */
    protected UriMatcher uriMatcher;

    private SQLiteOpenHelper databaseHelper;

    /**
     * When non-null, its writable database joins each new thread transaction under transactionKey,
     * with transactionListener.
     */
    private SQLiteOpenHelper transactionHelper;

    private String transactionKey;

    private SQLiteTransactionListener transactionListener;

    /**
     * Supplied by createTransactionHolder in onCreate; holds the open CsTransaction for the
     * current thread, or null between calls.
     */
    private ThreadLocal<CsTransaction> transactions;


    protected abstract SQLiteOpenHelper createDatabaseHelper(Context context);

    /**
     * Must run before any insert, update, delete or batch, since they all dereference
     * transactions.
     */
    @Override
    public boolean onCreate() {
        databaseHelper = createDatabaseHelper(getContext());
        transactions = createTransactionHolder();
        return true;
    }

    /**
     * Null on a thread with no provider call in progress.
     */
    public final CsTransaction getTransaction() {
        return transactions.get();
    }

    /**
     * Inside bulkInsert this joins the exclusive transaction, so setSuccessful(false) and
     * endTransaction(false) do nothing and the batch closes it. Insert never marks the transaction
     * changed, so an insert on its own triggers no notifyChanged.
     */
    @Override
    public Uri insert(Uri uri, ContentValues value) {
        CsTransaction trans_thread = beginTransaction(false);
        Uri result;
        try {
            result = insertRow(uri, value);
            trans_thread.setSuccessful(false);
        } finally {
            endTransaction(false);
        }
        // The row URI returned by insertRow.
        return result;
    }

    /**
     * Marks the transaction changed only when at least one row was removed, so endTransaction
     * notifies observers only then.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        CsTransaction trans_thread = beginTransaction(false);
        try {
            int result = deleteRows(uri, selection, selectionArgs);
            if (result > 0) {
                trans_thread.markChanged();
            }
            trans_thread.setSuccessful(false);
            return result;
        } finally {
            endTransaction(false);
        }
    }

    /**
     * Updates the rows within the current thread's transaction
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        CsTransaction trans_thread = beginTransaction(false);
        try {
            int result = updateRows(uri, values, selection, selectionArgs);
            // A zero count leaves the changed flag as it was, so an update that matches nothing
            // adds no notification.
            if (result > 0) {
                trans_thread.markChanged();
            }
            trans_thread.setSuccessful(false);
            return result;
        } finally {
            endTransaction(false);
        }
    }

    /**
     * Opens an exclusive transaction, so each nested insert joins it instead of ending it. Returns
     * values.length, not the number stored: with three values where one has an unmatched URI,
     * insertRow gives null for that one and the result is still 3.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        CsTransaction trans_thread = beginTransaction(true);
        int insertCount = values.length;
        try {
            for (ContentValues cv : values) {
                insert(uri, cv);
            }
            trans_thread.setSuccessful(true);
        } finally {
            endTransaction(true);
        }
        return insertCount;
    }

    /**
     * The whole batch runs in one exclusive transaction; each operation's apply calls back into
     * insert, update or delete, which join it. The result array is passed along so later
     * operations can refer to earlier results.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        CsTransaction trans_thread = beginTransaction(true);
        ContentProviderResult[] result;
        try {

            // Check if synchronous=OFF was requested as the first operation.
            ContentProviderOperation firstOp = operations.get(0);
            // An empty list throws IndexOutOfBoundsException here.
            boolean synchronousOff = uriMatcher.match(firstOp.getUri()) == 7000;

            // The flag operation is removed from the caller's own list, so four operations
            // starting with it yield three results.
            if (synchronousOff) {
                // Skip first operation.
                operations.remove(0);
            }

            // Perform operations.
            int numOperations = operations.size();
            result = new ContentProviderResult[numOperations];

            if (synchronousOff) {
                // With synchronous OFF, SQLite skips waiting for the disk sync on commit while the
                // batch runs.
                databaseHelper.getWritableDatabase().execSQL("PRAGMA synchronous=OFF");
            }

            try {
                for (int i = 0; i < numOperations; i++) {
                    result[i] = operations.get(i).apply(this, result, i);
                }
            } finally {
                // Restored in a finally so that a failing operation still leaves synchronous back
                // ON.
                if (synchronousOff) {
                    databaseHelper.getWritableDatabase().execSQL("PRAGMA synchronous=ON");
                }
            }
            trans_thread.setSuccessful(true);
            return result;
        } finally {
            endTransaction(true);
        }
    }

    /**
     * The exclusive flag counts only when no transaction is open on the thread; a call nested in a
     * batch gets the outer transaction unchanged.
     */
    private CsTransaction beginTransaction(boolean exclusive) {
        CsTransaction trans_thread = transactions.get();
        if (trans_thread == null) {
            trans_thread = new CsTransaction(exclusive);
            if (transactionHelper != null) {
                trans_thread.addDatabase(transactionHelper.getWritableDatabase(),
                        transactionKey, transactionListener);
            }

            transactions.set(trans_thread);
        }
        return trans_thread;
    }

    /**
     * A non-exclusive transaction closes on every call, an exclusive one only when the batch
     * itself ends it. The thread local is cleared in a finally, so a failing notification still
     * frees the thread for its next call.
     */
    private void endTransaction(boolean callerIsBatch) {
        CsTransaction trans_thread = transactions.get();
        if (trans_thread != null) {
            if (!trans_thread.isExclusive() || callerIsBatch) {
                try {
                    if (trans_thread.isChanged()) {
                        notifyChanged();
                    }
                    trans_thread.endAll(callerIsBatch);
                } finally {
                    transactions.set(null);
                }
            }
        }
    }

    /**
     * Helper for subclasses to create thread local transaction
     */
    protected abstract ThreadLocal<CsTransaction> createTransactionHolder();

    /**
     * Helper for subclasses to insert rows
     */
    protected abstract Uri insertRow(Uri uri, ContentValues values);

    /**
     * Helper for subclasses to delete content
     */
    protected abstract int deleteRows(Uri uri, String selection, String[] selectionArgs);

    /**
     * Helper for subclasses to notify that the content changed
     */
    protected abstract void notifyChanged();

    /**
     * Helper for subclasses to update content
     */
    protected abstract int updateRows(Uri uri, ContentValues values, String selection,
            String[] selectionArgs);

}
