/*
 * Keeps a set of pending items in SQLite, each stored as a CRC32 hex of its local file path plus
 * an integer hash type. Every public method takes the class-wide lock, opens the database through
 * the shared helper, does its work and closes the database again in finally, so no connection
 * outlives a call. Most failures are swallowed and show up only in return values such as -1, false
 * or zero.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.List;
import java.util.zip.CRC32;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FilePathHashtableHandlerImpl implements FilePathHashtableHandler {
    private final Context context;
    private final LocalDescriptionHelper localDescriptionHelper;
    /**
     * Static, so all instances share one helper, which is created on first open.
     */
    private static FilePathHashtableHandlerImpl$OpenHelper openHelper;
    /**
     * Static lock that serializes every database call of every instance, and with it all use of
     * database and crc.
     */
    private static Object lock = new Object();
    private SQLiteDatabase database;
    final Log log;
    /**
     * Reused for every hash, so computeHash must only run while lock is held.
     */
    private final CRC32 crc;

    @Inject
    public FilePathHashtableHandlerImpl(Context context, LocalDescriptionHelper localDescriptionHelper, Log log) {
        this.context = context;
        this.localDescriptionHelper = localDescriptionHelper;
        this.log = log;
        crc = new CRC32();
    }

    /**
     * Reopens only when there is no open handle, and reports whether it did.
     */
    private boolean openDatabase() {
        boolean dbWasOpened = false;
        if (database == null || !database.isOpen()) {
            if (openHelper == null) {
                openHelper = new FilePathHashtableHandlerImpl$OpenHelper(this, context);
            }
            database = openHelper.getWritableDatabase();
            dbWasOpened = true;
        }
        return dbWasOpened;
    }

    private void closeDatabase() {
        if (database != null) {
            if (database.isOpen()) {
                database.close();
                database = null;
            }
        }
    }

    /**
     * Hashes the path's bytes in the platform default charset and prints the value as lowercase
     * hex without leading zeros, so 0x00ab12cd becomes "ab12cd". The reset keeps earlier updates
     * out of the result.
     */
    private String computeHash(DescriptionItem item) {
        String crc32str = item.getLocalFilePath();
        crc.reset();
        crc.update(crc32str.getBytes());
        return Long.toHexString(crc.getValue());
    }

    @Override
    public final long addPendingItem(DescriptionItem item, int hashType) {
        long row_id = -1;
        synchronized (lock) {
            openDatabase();
            ContentValues values = new ContentValues();
            try {
                values.put("fileHash", computeHash(item));
                values.put("hashType", hashType);
                // insert returns -1 rather than throwing when the UNIQUE constraint rejects a
                // repeated hash, so a duplicate also yields -1.
                row_id = database.insert("PendingItems", null, values);
            } catch (Exception e) {
            }
            finally {
                closeDatabase();
            }
        }
        return row_id;
    }

    @Override
    public final boolean hasPendingItem(DescriptionItem item) {
        boolean result = false;
        synchronized (lock) {
            openDatabase();
            Cursor cursor = null;
            try {
                String[] projection = new String[] { "fileHash" };
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("fileHash").append(" = ?");
                String selection = stringBuilder.toString();
                String[] selectionArgs = { computeHash(item) };
                cursor = database.query("PendingItems", projection, selection, selectionArgs,
                        null /* group by */, null /* having */, null /* order by */);
                // True when at least one row carries this item's hash, whatever its hash type.
                result = cursor != null && cursor.getCount() > 0;
            } catch (Exception e) {
            }
            finally {
                localDescriptionHelper.closeCursor(cursor);
                closeDatabase();
            }
        }
        return result;
    }

    @Override
    public final int addPendingItems(List<DescriptionItem> items, int hashType) {
        int numInserted = 0;
        synchronized (lock) {
            boolean shouldTryAddBulkItems = false;
            try {
                openDatabase();
                // All inserts share one transaction, so they commit together on endTransaction.
                database.beginTransaction();
                // Set only after beginTransaction succeeds, so endTransaction runs only on a
                // transaction that was actually begun.
                shouldTryAddBulkItems = true;
                for (int i = 0; i < items.size(); ++i) {
                    // Each insert has its own catch, so one bad item does not stop the loop. Only
                    // inserts that return a real row id are counted.
                    try {
                        ContentValues values = new ContentValues();
                        values.put("fileHash", computeHash(items.get(i)));
                        values.put("hashType", hashType);
                        long rowId = database.insert("PendingItems", null, values);
                        if (rowId != -1) {
                            ++numInserted;
                        }
                    } catch (Exception e) {
                    }
                }
                database.setTransactionSuccessful();
            } catch (Throwable e) {
            } finally {
                if (shouldTryAddBulkItems) {
                    try {
                        database.endTransaction();
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return numInserted;
    }

    @Override
    public final boolean removePendingItem(DescriptionItem item) {
        boolean result = true;
        synchronized (lock) {
            try {
                openDatabase();
                String where = String.format("%s = ?", "fileHash");
                String[] whereArgs = { computeHash(item) };
                int rowsAffected = database.delete("PendingItems", where, whereArgs);
                // False when no row matched, and also when the delete threw.
                result = !(rowsAffected == 0);
            } catch (Exception e) {
                result = false;
            } finally {
                closeDatabase();
            }
        }
        return result;
    }

    @Override
    public final int removePendingItems(List<DescriptionItem> items) {
        // An empty list returns 0 before the lock is taken or the database opened.
        if (items.size() == 0)
            return 0;
        int result = 0;
        synchronized (lock) {
            try {
                openDatabase();
                int size = items.size();
                int i = 0;
                int j = 0;
                StringBuilder sb = new StringBuilder();
                // Delete in batches of at most 450 hashes per statement
                while (i < size) {
                    j = i;
                    // Example: 1000 items run as batches of 450, 450 and 100 hashes, giving three
                    // delete statements.
                    while (j - i < 450 && j < size) {
                        sb.append("fileHash").append(" = '").append(computeHash(items.get(j)))
                                .append("' OR ");
                        j++;
                    }
                    // Strips the trailing " OR " left after the last clause.
                    if (sb.length() > 4) {
                        if (sb.subSequence(sb.length() - 4, sb.length()).equals(" OR ")) {
                            sb.delete(sb.length() - 4, sb.length());
                        }
                    }
                    String where = sb.toString();
                    int deleted = database.delete("PendingItems", where, null);
                    result += deleted;
                    sb.setLength(0);
                    i = j;
                }
            } catch (Exception e) {
                // The result becomes -1 even when earlier batches already deleted rows, because
                // each batch deletes on its own.
                result = -1;
            } finally {
                closeDatabase();
            }
        }
        return result;
    }

    @Override
    public final int countPendingItems(int hashType) {
        int result = 0;
        synchronized (lock) {
            openDatabase();
            Cursor cursor = null;
            try {
                String[] projection = { "fileHash" };
                // Matches on hashType only, so it counts pending items of that type. It returns 0
                // on any failure.
                String where = String.format("%s = %d", "hashType", hashType);
                cursor = database.query("PendingItems", projection, where, null, null, null, null);
                if (cursor != null) {
                    result = cursor.getCount();
                }
            } catch (Exception e) {
            } finally {
                localDescriptionHelper.closeCursor(cursor);
                closeDatabase();
            }
        }
        return result;
    }

    @Override
    public final void clearPendingItems() {
        synchronized (lock) {
            try {
                openDatabase();
                // A null where clause deletes every row.
                int rows = database.delete("PendingItems", null, null);
                Object[] objArr = new Object[1];
                objArr[0] = Integer.valueOf(rows);
            } catch (Exception e) {
            } finally {
                closeDatabase();
            }
        }
    }
}
