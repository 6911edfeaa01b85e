/*
 * Records uploaded files as CRC32 hashes of path and size in the Uploaded table, and answers which
 * items are already recorded. open() must run before any other call: it gets the database through
 * the open helper, compiles the insert statement and loads the highest stored id, which insertHash
 * increments for each new row. filterUploaded hashes a list, looks the hashes up in batches and
 * keeps the items whose hash was not found. A volatile cancel flag, set from another thread, makes
 * the list methods mark the backup failed and return null.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncPreferences;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

abstract class HashtableHandler {
    private final Context context;
    private SQLiteDatabase database;
    final String databaseName;
    private final LocalDescriptionHelper descriptionHelper;
    private final Log log;
    /**
     * Compiled in open() and reused for each insert; parameter 1 is the id and parameter 2 the
     * hash.
     */
    private SQLiteStatement statement;
    /**
     * Highest id in use; it is -1 before open() and after clearAll(), so the next insert then gets
     * id 0.
     */
    private int lastId = -1;
    /**
     * One CRC32 instance, reset for each hash, so hashes computed at the same time on two threads
     * would mix their input.
     */
    private final CRC32 crc = new CRC32();
    /**
     * Volatile, so a cancel set on another thread is seen by a loop that is already running.
     */
    private volatile boolean cancelled = false;
    private final SyncPreferences preferences;

    HashtableHandler(Context context, LocalDescriptionHelper descriptionHelper, Log log, SyncPreferences preferences) {
        this.context = context;
        this.descriptionHelper = descriptionHelper;
        this.log = log;
        this.preferences = preferences;
        this.databaseName = context.getResources().getString(R.string.hashtable_db_name);
    }

    private void loadLastId() {
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT MAX(id) FROM Uploaded", null);
            if (cursor != null && cursor.moveToFirst()) {
                // lastId keeps its old value when the query yields no row.
                this.lastId = cursor.getInt(0);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    // The id is taken before the insert and given back when the hash is already stored.
    private long insertHash(String hash) {
        (new Object[1])[0] = hash;
        // The pre-increment claims the next id, for example lastId 41 binds id 42; the id is bound
        // as text and stored in the INTEGER PRIMARY KEY column.
        this.statement.bindString(1, Integer.toString(++this.lastId));
        this.statement.bindString(2, hash);
        long id = -1;
        try {
            // executeInsert returns the new row id; on any caught failure id stays -1.
            id = this.statement.executeInsert();
        } catch (SQLiteConstraintException e) {
            (new Object[1])[0] = hash;
            // A hash that is already stored breaks the UNIQUE constraint; the claimed id is given
            // back so the next insert reuses it.
            this.lastId--;
        } catch (SQLiteException e2) {
            this.lastId--;
            android.util.Log.e("HashtableHandler", "Insert into Uploaded failed", e2);
        }
        return id;
    }

    /**
     * Returns the new row id, or -1 when the item's hash is already stored or the insert fails.
     */
    final long insertItem(DescriptionItem item) {
        Object[] logArgs = {item.getFileName(), item.getFileSize(), item.getIdPathFile(), item.getParentPath(),
                item.getTranscodedPath(), item.getVirus()};
        return insertHash(hashOf(item));
    }

    /**
     * Only an existing file is hashed, because its size is read from disk; a missing path returns
     * -1 without touching the table.
     */
    final long insertFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            String fileHash = computeHash(filePath, file.length());
            return insertHash(fileHash);
        }
        return -1L;
    }

    /**
     * Result index i holds the hash of items.get(i), which filterUploaded relies on to map hashes
     * back to items; null on cancel.
     */
    private String[] hashesOf(List<DescriptionItem> items) {
        String[] result = new String[items.size()];
        int i = 0;
        for (DescriptionItem item : items) {
            if (this.cancelled) {
                this.preferences.setBackupFailed();
                return null;
            }
            result[i] = hashOf(item);
            i++;
        }
        return result;
    }

    private String hashOf(DescriptionItem item) {
        return computeHash(item.getLocalFilePath(), item.getFileSize());
    }

    /**
     * Hashes the path bytes followed by the size in lowercase hex, for example size 255 feeds
     * "ff"; the result is the CRC as hex without leading zeros.
     */
    private String computeHash(String filePath, long fileSize) {
        this.crc.reset();
        this.crc.update(filePath.getBytes());
        this.crc.update(Long.toHexString(fileSize).getBytes());
        long value = this.crc.getValue();
        String crcValue = Long.toHexString(value);
        Object[] logArgs = {filePath, fileSize, crcValue};
        return crcValue;
    }

    /**
     * True when at least one stored row has this item's hash; the cursor is passed to the
     * description helper for closing on every path.
     */
    final boolean containsItem(DescriptionItem item) {
        Cursor cursor = null;
        try {
            String hash = hashOf(item);
            cursor = this.database.query("Uploaded", new String[]{"hash"}, "hash = ?", new String[]{hash}, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                return count > 0;
            }
            return false;
        } finally {
            this.descriptionHelper.closeCursor(cursor);
        }
    }

    /**
     * Returns the items whose hash is not stored, in their original order; returns null for a null
     * or empty list and whenever cancellation is seen.
     */
    final List<DescriptionItem> filterUploaded(List<DescriptionItem> items) {
        if (this.cancelled) {
            this.preferences.setBackupFailed();
            return null;
        }
        List<DescriptionItem> filteredItems = null;
        if (items != null && !items.isEmpty()) {
            filteredItems = new ArrayList<>();
            String[] originalHashes = hashesOf(items);
            if (!this.cancelled) {
                List<String> uploadedHashes = new ArrayList<>();
                int index = 0;
                while (true) {
                    // Once every batch is read, matched hashes are set to null and the positions
                    // still non-null select the items to keep.
                    if (index >= originalHashes.length) {
                        if (!uploadedHashes.isEmpty()) {
                            if (this.cancelled) {
                                this.preferences.setBackupFailed();
                                return null;
                            }
                            removeMatches(originalHashes, uploadedHashes.toArray(new String[uploadedHashes.size()]));
                        }
                        for (int i = 0; i < originalHashes.length; i++) {
                            if (this.cancelled) {
                                this.preferences.setBackupFailed();
                                return null;
                            }
                            if (originalHashes[i] != null) {
                                filteredItems.add(items.get(i));
                            }
                        }
                        break;
                    } else {
                        // Look up the stored hashes in batches of at most 500.
                        StringBuilder whereClause = new StringBuilder();
                        int count = 0;
                        // Each pass takes at most 500 hashes, for example 1200 hashes give batches
                        // of 500, 500 and 200; " OR " is left off after the last hash of the list
                        // or of the batch.
                        while (index < originalHashes.length && count < 500) {
                            whereClause.append("hash = '").append(originalHashes[index]).append("'");
                            if (index != originalHashes.length - 1 && count != 499) {
                                whereClause.append(" OR ");
                            }
                            index++;
                            count++;
                        }
                        (new Object[1])[0] = whereClause;
                        Cursor cursor = this.database.query("Uploaded", new String[]{"hash"}, whereClause.toString(), null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                if (this.cancelled) {
                                    this.preferences.setBackupFailed();
                                    // The cursor is closed before the early return, since the
                                    // closeCursor call below is skipped.
                                    this.descriptionHelper.closeCursor(cursor);
                                    return null;
                                }
                                String hash = cursor.getString(0);
                                (new Object[1])[0] = hash;
                                uploadedHashes.add(hash);
                            } while (cursor.moveToNext());
                        }
                        this.descriptionHelper.closeCursor(cursor);
                    }
                }
            } else {
                this.preferences.setBackupFailed();
                return null;
            }
        }
        return filteredItems;
    }

    // Sets every original hash that is among the uploaded ones to null.
    private void removeMatches(String[] originalHashes, String[] uploadedHashes) {
        // Nothing changes when either array is null or empty.
        if (originalHashes != null && originalHashes.length != 0 && uploadedHashes != null && uploadedHashes.length != 0) {
            for (int i = 0; i < uploadedHashes.length; i++) {
                Object[] logArgs = {i, uploadedHashes[i]};
            }
            for (int i = 0; i < originalHashes.length; i++) {
                Object[] logArgs = {i, originalHashes[i]};
            }
            // Sorting once lets each original hash be found by binary search, so n originals
            // against m uploaded hashes cost about (m + n) log m comparisons instead of n times m.
            Arrays.sort(uploadedHashes);
            for (int i = 0; i < originalHashes.length; i++) {
                if (Arrays.binarySearch(uploadedHashes, originalHashes[i]) >= 0) {
                    originalHashes[i] = null;
                }
            }
        }
    }

    /**
     * Each step is tried on its own so a failure in one still lets the later ones run; setting
     * database to null makes the next open() reopen it.
     */
    final void close() {
        if (this.database != null && this.database.isOpen()) {
            try {
                this.statement.clearBindings();
            } catch (Exception e) {
            }
            try {
                this.statement.close();
            } catch (Exception e) {
            }
            try {
                this.database.close();
            } catch (Exception e) {
            }
            this.database = null;
        }
    }

    /**
     * Returns true only when it had to open the database; an open database keeps its statement and
     * lastId.
     */
    final boolean open() {
        boolean result = false;
        if (this.database == null || !this.database.isOpen()) {
            HashtableHandler$OpenHelper helper = new HashtableHandler$OpenHelper(this, this.context);
            this.database = helper.getWritableDatabase();
            // Compiled after getWritableDatabase, by which point onCreate or onUpgrade has run and
            // the table exists.
            this.statement = this.database.compileStatement("insert into Uploaded(id,hash) values (?,?)");
            loadLastId();
            result = true;
        }
        return result;
    }

    /**
     * Deletes every row and resets lastId so numbering restarts at 0; it needs an open database.
     */
    final void clearAll() {
        this.database.delete("Uploaded", null, null);
        this.lastId = -1;
    }

    final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
