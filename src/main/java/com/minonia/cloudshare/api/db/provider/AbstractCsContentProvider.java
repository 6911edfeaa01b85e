package com.minonia.cloudshare.api.db.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsTransaction;
import android.net.Uri;

import java.util.ArrayList;

/**
 * <br><br>
 * <p/>
 * This class is the abstract class of ContentProvider.
 * The instance of SQLiteOpenHelper class will be initialised here.
 * <br><br>
 *
 */
public abstract class AbstractCsContentProvider extends ContentProvider implements SQLiteTransactionListener {

    /**
     * Set once the shared URI matcher has been initialised
     */
    private static boolean initialized;

    /**
     * UriMatcher is used to compare URI arguments as we know the pattern
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Holds the transaction of the calling thread. Nested calls on the same thread, such as insert
     * called from bulkInsert, share one transaction.
     */
    private ThreadLocal<CsTransaction> transactions;

    private SQLiteOpenHelper dbHelper;
    private SQLiteOpenHelper secondaryHelper;

    private String transactionName;
    private SQLiteTransactionListener transactionListener;

    /**
     * Registers the application id and the SYNCHRONOUS URI once, then creates the
     * database helper and the transaction holder through the subclass.
     *
     */
    @Override
    public boolean onCreate() {

        // The matcher and the flag are static, so this block runs only for the first provider
        // instance in the process.
        if (!initialized) {
            initialized = true;
            // The property must be set before CsDbSchema is first loaded. AUTHORITY reads it once
            // in its static initialiser, and the next line is what loads the class.
            System.setProperty("cloud_share_application_id", getContext().getApplicationContext().getPackageName());
            // This code is only compared within this matcher. applyBatch uses it to recognise a
            // leading SYNCHRONOUS marker.
            uriMatcher.addURI(CsDbSchema.AUTHORITY, "SYNCHRONOUS", 6000);
        }

        dbHelper = createDbHelper(getContext());
        transactions = createTransactionHolder();

        return true;
    }

    /**
     * Returns the transaction of the current thread, if any.
     *
     */
    public final CsTransaction getTransaction() {
        return transactions.get();
    }

    /**
     * Creates the helper which will be used to open the database.
     *
     */
    protected abstract SQLiteOpenHelper createDbHelper(Context context);

    /**
     * Creates the thread local holder for the current transaction.
     *
     */
    protected abstract ThreadLocal<CsTransaction> createTransactionHolder();


    /**
     * insert methods help in adding new data to their subclass
     *
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Joins the thread's open transaction if there is one. Inside a batch,
        // endTransaction(false) returns early, and the enclosing bulkInsert or applyBatch finishes
        // the work.
        CsTransaction transaction = beginTransaction(false);
        Uri result;
        try {
            result = insertInternal(uri, values);
            // Inserts never mark the transaction dirty, so inserts alone do not trigger
            // notifyChanged.
            transaction.setSuccessful(false);
        } finally {
            endTransaction(false);
        }
        // The row URI returned by insertInternal.
        return result;
    }

    /**
     * This method is called on the subclass to hold on the data insertion
     *
     */
    protected abstract Uri insertInternal(Uri uri, ContentValues values);

    /**
     * delete methods deletes the data from respective subclass
     *
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        CsTransaction transaction = beginTransaction(false);
        try {
            int deletedRows = deleteInternal(uri, selection, selectionArgs);
            // Only a delete that removes at least one row marks the transaction dirty. That flag
            // later triggers notifyChanged.
            if (deletedRows > 0) {
                transaction.markChanged();
            }

            transaction.setSuccessful(false);

            return deletedRows;
        } finally {
            endTransaction(false);
        }
    }

    /**
     * This method is called on the subclass to hold on the data deletion
     *
     */
    protected abstract int deleteInternal(Uri uri, String selection, String[] selectionArgs);

    /**
     * This method is called on the subclass to notify that data is changed
     *
     */
    protected abstract void notifyChanged();

    /**
     * Updates are not performed; the transaction is only completed and 0 is returned
     *
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        CsTransaction transaction = beginTransaction(false);
        try {
            transaction.setSuccessful(false);
            return 0;
        } finally {
            endTransaction(false);
        }
    }

    /**
     * bulkInsert methods helps in inserting the bulk datas as values of respective subclasses
     *
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        // The batch transaction is opened first so that each insert below reuses it instead of
        // finishing its own.
        CsTransaction transaction = beginTransaction(true);

        // values must not be null.
        int size = values.length;

        try {
            for (ContentValues valueObj : values) {
                insert(uri, valueObj);
            }
            transaction.setSuccessful(true);
            // Returns the number of values passed in, not the rows written. Null or empty entries
            // are skipped by insertInternal but still counted.
            return size;
        } finally {
            endTransaction(true);
        }
    }

    /**
     * applyBatch methods helps in inserting the bulk datas of onBatch.
     * A leading SYNCHRONOUS operation is removed and turns off synchronous writes for the batch.
     *
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        CsTransaction transaction = beginTransaction(true);

        try {
            boolean synhronous = false;

            // operations must not be empty, because the first entry is read before anything else.
            ContentProviderOperation firstOperation = operations.get(0);
            Uri firstOperationUri = firstOperation.getUri();

            if (uriMatcher.match(firstOperationUri) == 6000) {
                synhronous = true;
                // The marker is removed from the caller's list itself. The results array matches
                // the shortened list, so it is one shorter than the list originally passed.
                operations.remove(0);
            }

            int numOperations = operations.size();

            ContentProviderResult[] results = new ContentProviderResult[numOperations];

            if (synhronous) {
                dbHelper.getWritableDatabase().execSQL("PRAGMA synchronous=OFF");
            }

            try {
                for (int i = 0; i < numOperations; i++) {
                    ContentProviderOperation operation = operations.get(i);
                    // Each operation sees the results gathered so far, so back references can only
                    // point to earlier operations.
                    results[i] = operation.apply(this, results, i);
                }
            } finally {
                if (synhronous) {
                    dbHelper.getWritableDatabase().execSQL("PRAGMA synchronous=ON");
                }
            }
            transaction.setSuccessful(true);
            return results;
        } finally {
            endTransaction(true);
        }
    }

    /**
     * beginTransaction methods after satisfying the ContentValue, it creates transaction for the inserting values
     *
     */
    private CsTransaction beginTransaction(boolean batchMode) {

        // Only the first begin on a thread creates a transaction, and its batch flag is fixed at
        // that point. For example, an insert inside bulkInsert runs in batch mode.
        CsTransaction t = transactions.get();
        if (t == null) {
            t = new CsTransaction(batchMode);
            if (secondaryHelper != null) {
                t.addDatabase(secondaryHelper.getWritableDatabase(), transactionName, transactionListener);
            }

            transactions.set(t);
        }
        return t;
    }

    /**
     * endTransaction methods helps in ending / closing the transaction
     *
     */
    private void endTransaction(boolean notify) {
        CsTransaction t = transactions.get();
        if (t != null) {

            // A non-notifying end inside a batch leaves the transaction open for the outer batch
            // call to finish.
            if (t.isExclusive() && !notify) {
                return;
            }
            try {
                if (t.isChanged()) {
                    notifyChanged();
                }
                t.endAll(notify);
            } finally {
                // Cleared even if notifyChanged or finish throws, so the next call on this thread
                // starts a new transaction.
                transactions.set(null);
            }
        }
    }

}
