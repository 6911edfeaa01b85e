/*
 * Keeps a play-now queue of songs in a temporary SQLite table. Each row holds a serialized
 * SongDescriptionItem, the queue item's hash as its lookup key, the song's own hash, an
 * orderNumber for normal play order and a shuffleNumber for shuffle order, where -1 means not yet
 * placed. Every public method takes the static lock. All of them except isEmpty call openDatabase,
 * which lazily opens the shared static database and creates the table. The methods then read or
 * write rows, and most modifications end with notifyChanged so observers of playNowUri refresh.
 * Because the table is TEMPORARY, it lives only as long as one connection; close discards it, and
 * the next call starts an empty queue.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.storage.factory.ObjectInputStreamFactory;
import com.minonia.storage.factory.ObjectOutputStreamFactory;
import com.minonia.storage.io.ObjectInputStream;
import com.minonia.storage.io.ObjectOutputStream;
import com.minonia.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

public class PlayNowHandler implements Constants {

    public static final Uri contentUri = Uri.parse("content://com.bridato.syncdrive.android");
    /**
     * Observers register on this URI; notifyChanged signals it after queue changes.
     */
    public static final Uri playNowUri = Uri.withAppendedPath(contentUri, "playnow");
    /**
     * Static because database and openHelper are static, so every instance shares one connection
     * and must serialize on the same monitor.
     */
    private static Object lock = new Object();
    private final ObjectOutputStreamFactory outputStreamFactory;
    private final ObjectInputStreamFactory inputStreamFactory;
    private final Context context;
    final Log log;
    /**
     * Both stay shared across instances: database is null before the first openDatabase and again
     * after close, while openHelper is created once and reused.
     */
    private static OpenHelper openHelper;
    private static SQLiteDatabase database;

    @Inject
    public PlayNowHandler(Context context, Log log, ObjectOutputStreamFactory outputStreamFactory,
            ObjectInputStreamFactory inputStreamFactory) {
        this.context = context;
        this.log = log;
        this.outputStreamFactory = outputStreamFactory;
        this.inputStreamFactory = inputStreamFactory;
    }

    /**
     * Only does work when there is no open connection, so the temporary table is created once per
     * connection. Returns true only when it (re)opened; callers ignore the result.
     */
    private boolean openDatabase() {
        boolean ret = false;
        if (database == null || !database.isOpen()) {
            if (openHelper == null) {
                openHelper = new OpenHelper(this, context);
            }
            database = openHelper.getWritableDatabase();
            try {
                // Column positions matter to the readers: with SELECT * they are id 0, hashCode 1,
                // songItemHashCode 2, songItem 3, orderNumber 4, shuffleNumber 5. The exception
                // from a CREATE that finds the table already present is swallowed.
                String query = String.format("CREATE TEMPORARY TABLE %s (" + "%s INTEGER PRIMARY KEY, "
                                + "%s INTEGER, %s INTEGER, %s BLOB, %s INTEGER, %s INTEGER)",
                        "PlayNowTable", "id", "hashCode", "songItemHashCode",
                        "songItem", "orderNumber", "shuffleNumber");
                database.execSQL(query);
            } catch (Exception e) {
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Appends one song after the current highest orderNumber and returns the new queue item.
     * Returns null if serialization or the insert fails, and notifies observers only on success.
     */
    public final PlayNowDescriptionItem addSong(SongDescriptionItem songDescriptionItem) {
        PlayNowDescriptionItem addedItem = null;
        synchronized (lock) {
            openDatabase();
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream out =
                        outputStreamFactory.createObjectOutputStream(baos);
                out.writeObject(songDescriptionItem);
                out.flush();
                out.close();

                // The hash of this new wrapper becomes the row key that removeItem, replaceSong
                // and the navigation queries look up.
                addedItem = new PlayNowDescriptionItem(songDescriptionItem);
                ContentValues values = new ContentValues();
                values.put("hashCode", addedItem.hashCode());
                values.put("songItemHashCode", songDescriptionItem.hashCode());
                values.put("songItem", baos.toByteArray());
                // Example: if the highest orderNumber is 4, the song gets 5. In an empty table MAX
                // is NULL, which getInt reads as 0, so the first song gets 1.
                values.put("orderNumber", getMaxOrderNumber() + 1);
                // -1 keeps the song out of the shuffle order until shuffle or getNextItem assigns
                // it a position.
                values.put("shuffleNumber", -1);

                baos.close();

                // SQLiteDatabase.insert reports failure as -1 rather than throwing.
                if (database.insert("PlayNowTable", null, values) == -1) {
                    addedItem = null;
                } else {
                    notifyChanged();
                }
            } catch (Exception e) {
                addedItem = null;
                Object[] objects = new Object[]{songDescriptionItem, e};
            }
            return addedItem;
        }
    }

    /**
     * Reads the static database directly, so callers must have run openDatabase and hold the lock.
     * If several rows came back, the last one read would win, but MAX yields a single row.
     */
    private static int getMaxOrderNumber() {
        String query = String.format("SELECT MAX(%s) FROM %s", "orderNumber",
                "PlayNowTable");
        Cursor cursor = database.rawQuery(query, null);
        int maxIndex = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                maxIndex = cursor.getInt(0);
            }
            cursor.close();
        }
        return maxIndex;
    }

    /**
     * Gives every row a new shuffle position, 0 to n-1, in random order. For example, three rows
     * receive 0, 1 and 2 in some permutation. Any -1 values are overwritten.
     */
    public final void shuffle() {
        synchronized (lock) {
            openDatabase();
            String query = String.format("SELECT %s FROM %s", "hashCode", "PlayNowTable");
            Cursor cursor = database.rawQuery(query, null);
            ArrayList<String> hashList = new ArrayList();

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    hashList.add(cursor.getString(0));
                }
                cursor.close();
            }

            Collections.shuffle(hashList);

            // All position updates commit together. If one throws, endTransaction rolls back
            // without success, yet observers are still notified afterwards.
            database.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                for (int i = 0; i < hashList.size(); i++) {
                    values.put("shuffleNumber", i);
                    String where = String.format("%s = \"%s\"", "hashCode", hashList.get(i));
                    database.update("PlayNowTable", values, where, null);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                database.endTransaction();
            }

            notifyChanged();
        }
    }

    /**
     * Renumbers the orderNumber of each listed item to its list index and deletes the hidden
     * items, all in one transaction. Example: items [B, A] give B 0 and A 1. If anything throws,
     * the method returns false without notifying, and the finally block still ends (and rolls
     * back) the transaction.
     */
    public final boolean updateOrder(List<PlayNowDescriptionItem> items,
            List<PlayNowDescriptionItem> hiddenItems) {
        synchronized (lock) {
            openDatabase();
            database.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                for (int i = 0; i < items.size(); i++) {
                    PlayNowDescriptionItem item = items.get(i);
                    values.put("orderNumber", i);

                    String where = String.format("%s = %d", "hashCode", item.hashCode());

                    // Only rows still present in the table are renumbered; listed items that were
                    // already removed are passed over.
                    Cursor cursor = database.query("PlayNowTable", new String[]{"hashCode"},
                            where, null, null, null, null);
                    if (cursor.getCount() > 0) {
                        database.update("PlayNowTable", values, where, null);
                    }
                    cursor.close();
                }
                // hiddenItems may be null, in which case nothing is deleted.
                if (hiddenItems != null) {
                    for (PlayNowDescriptionItem hiddenItem : hiddenItems) {
                        String where = String.format("%s = ?", "hashCode");
                        String[] whereArgs = new String[]{String.valueOf(hiddenItem.hashCode())};
                        database.delete("PlayNowTable", where, whereArgs);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                return false;
            } finally {
                database.endTransaction();
            }
            notifyChanged();
            return true;
        }
    }

    /**
     * Swaps the song stored under an existing queue row while keeping that row's key and its
     * orderNumber and shuffleNumber. Returns the rebuilt item, or null when no row has that key,
     * the update changes nothing, or an exception occurs.
     */
    public final PlayNowDescriptionItem replaceSong(PlayNowDescriptionItem item,
            SongDescriptionItem songDescriptionItem) {
        synchronized (lock) {
            openDatabase();
            try {
                PlayNowDescriptionItem replacedItem;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream out = outputStreamFactory.createObjectOutputStream(baos);
                out.writeObject(songDescriptionItem);
                out.flush();
                out.close();

                // Built with the old item's hash so lookups by hashCode still find this row after
                // the swap.
                replacedItem = new PlayNowDescriptionItem(songDescriptionItem,item.hashCode());
                ContentValues values = new ContentValues();
                values.put("hashCode", item.hashCode());
                values.put("songItemHashCode", songDescriptionItem.hashCode());
                values.put("songItem", baos.toByteArray());
                baos.close();

                String where = String.format("%s = %d", "hashCode", item.hashCode());
                Cursor cursor = database.query("PlayNowTable", new String[]{"hashCode"},
                        where, null, null, null, null);

                if (cursor.getCount() > 0) {
                    if (database.update("PlayNowTable", values, where, null) > 0) {
                        cursor.close();
                        notifyChanged();
                        return replacedItem;
                    }
                }
                cursor.close();
            } catch (Exception e) {
                Object[] objects = new Object[]{item,songDescriptionItem,e};
            }
            return null;
        }
    }

    /**
     * Appends every SongDescriptionItem in the list after the current maximum orderNumber inside
     * one transaction, skipping other item types. Returns the item created at list index
     * startIndex, where the index counts skipped entries too. Example: with max 4 and [song,
     * folder, song], the songs get 5 and 6; startIndex 1 returns null because index 1 is the
     * folder.
     */
    public final PlayNowDescriptionItem addSongs(List<DescriptionItem> addedItems, int startIndex) {
        synchronized (lock) {
            if (startIndex < 0) {
                startIndex = 0;
            }

            PlayNowDescriptionItem firstItem = null;
            openDatabase();
            // Read once before the loop and then incremented locally, so consecutive songs get
            // consecutive numbers without a query per row.
            int maxIndex = getMaxOrderNumber();
            database.beginTransaction();
            try {

                for (int i = 0; i < addedItems.size(); i++) {
                    SongDescriptionItem songDescriptionItem = null;
                    // The per-item try means a song that fails to serialize is left out while the
                    // rest are still inserted and committed.
                    try {
                        if (!(addedItems.get(i) instanceof SongDescriptionItem)) {
                            continue;
                        }
                        songDescriptionItem = (SongDescriptionItem) addedItems.get(i);
                        ContentValues values = new ContentValues();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ObjectOutputStream out =
                                outputStreamFactory.createObjectOutputStream(baos);
                        out.writeObject(songDescriptionItem);
                        out.flush();
                        out.close();

                        PlayNowDescriptionItem playNowDescriptionItem =
                                new PlayNowDescriptionItem(songDescriptionItem);

                        if (i == startIndex) {
                            firstItem = playNowDescriptionItem;
                        }

                        values.put("hashCode", playNowDescriptionItem.hashCode());
                        values.put("songItemHashCode", songDescriptionItem.hashCode());
                        values.put("songItem", baos.toByteArray());
                        values.put("orderNumber", maxIndex + 1);
                        values.put("shuffleNumber", -1);

                        baos.close();
                        // The insert result is not checked, so maxIndex advances even if this row
                        // is not stored.
                        database.insert("PlayNowTable", null, values);
                        maxIndex++;
                    } catch (Exception e) {
                        Object[] objects = new Object[]{songDescriptionItem,e};
                    }
                }
                database.setTransactionSuccessful();

                notifyChanged();
            } finally {
                database.endTransaction();
            }
            return firstItem;
        }
    }

    /**
     * Deletes the row keyed by the item's hash. Returns true and notifies observers only when at
     * least one row was deleted, and returns false on any exception.
     */
    public final boolean removeItem(PlayNowDescriptionItem item) {
        synchronized (lock) {

            boolean removed = false;
            try {
                openDatabase();

                String where = String.format("%s = ?", "hashCode");
                String[] whereArgs = new String[]{String.valueOf(item.hashCode())};

                if(database.delete("PlayNowTable", where, whereArgs) > 0) {
                    removed = true;
                }

                if (removed) {
                    notifyChanged();
                }
                return removed;
            } catch (Exception e) {
                Object[] objects = new Object[]{item,e};
                return false;
            }
        }
    }

    /**
     * Looks up a row by key, passing the key as a bound string argument, and returns the first
     * match through readItem. Observers are notified only on the not-found or error path.
     */
    public final PlayNowDescriptionItem getItemByHashCode(String hashCode) {
        synchronized (lock) {
            try {
                openDatabase();
                String query = String.format("SELECT t1.* FROM %s t1 " + "WHERE hashCode=?",
                        "PlayNowTable");
                Cursor cursor = database.rawQuery(query, new String[]{hashCode});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        PlayNowDescriptionItem resultItem = readItem(cursor);
                        cursor.close();
                        return resultItem;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Object[] objects = new Object[]{hashCode,e};
            }
            notifyChanged();
            return null;
        }
    }

    /**
     * Deletes every queue row holding any of the given songs, so repeated entries of one song all
     * go. Returns the total number of deleted rows. Deletes are not wrapped in a transaction, so
     * rows removed before an exception stay removed and the partial count is returned.
     */
    public final int removeBySongHashCodes(ArrayList<Integer> songDescriptionItemHashCodes) {
        synchronized (lock) {
            int removedCount = 0;
            try {
                openDatabase();

                for (Integer songHashCode : songDescriptionItemHashCodes) {
                    String where = String.format("%s = ?", "songItemHashCode");
                    String[] whereArgs = new String[]{String.valueOf(songHashCode)};
                    removedCount += database.delete("PlayNowTable", where, whereArgs);
                }

                if (removedCount != 0) {
                    notifyChanged();
                    return removedCount;
                }
            } catch (Exception e) {
                Object[] objects = new Object[]{songDescriptionItemHashCodes,e};
            }

            return removedCount;
        }
    }

    /**
     * Finds the nearest earlier row in the active order. If there is none, or an error occurs, the
     * final return falls back to getNextItem(null, ...), which gives the first row. Example: with
     * orderNumbers 0, 1 and 2, current 1 gives 0, while current 0 finds nothing and the fallback
     * returns the row at 0.
     */
    public final PlayNowDescriptionItem getPreviousItem(PlayNowDescriptionItem item,
            boolean isShuffleActive) {
        synchronized (lock) {
            try {
                openDatabase();
                String orderByField = "orderNumber";
                if (isShuffleActive) {
                    orderByField = "shuffleNumber";
                    // Places the current item at the end of the shuffle order if it is still -1.
                    // Example: if shuffle numbers reach 3, it gets 4. The subquery picks the
                    // maximum through DESC LIMIT 1.
                    String updateShuffleQuery =
                            String.format("UPDATE %s SET %s = ((SELECT %s FROM %s order by " + "%s " +
                                            "DESC LIMIT 1) + 1) WHERE %s = -1 and %s = %s",
                                    "PlayNowTable", "shuffleNumber",
                                    "shuffleNumber", "PlayNowTable", "shuffleNumber",
                                    "shuffleNumber", "hashCode", item.hashCode());
                    database.execSQL(updateShuffleQuery);
                }

                String query;
                if (item != null) {
                    // t2 is the current row. The join keeps rows with a smaller order value, the
                    // t1 >= 0 filter drops unplaced shuffle rows, and DESC LIMIT 1 takes the
                    // closest predecessor.
                    query = String.format(
                            "SELECT t1.* FROM %s t1 INNER JOIN (SELECT %s, %s FROM %s WHERE " +
                                    "hashCode=\"%s\") t2 ON t1.%s < t2.%s WHERE t1.%s >= 0 " +
                                    "order by %s " +
                                    "DESC LIMIT 1",
                            "PlayNowTable", "id", orderByField, "PlayNowTable",
                            item.hashCode(), orderByField, orderByField, orderByField,
                            orderByField);
                } else {
                    // With no current item, the row with the lowest order value is taken.
                    query = String.format("SELECT * FROM %s order by %s LIMIT 1", "PlayNowTable",
                            orderByField);
                }
                Cursor cursor = database.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        PlayNowDescriptionItem resultItem = readItem(cursor);
                        cursor.close();
                        return resultItem;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Object[] objects = new Object[]{item,e};
            }
        }
        // This runs after the synchronized block, and getNextItem takes the lock again on its own.
        return getNextItem(null, isShuffleActive);
    }

    /**
     * Returns the row after the current one in the active order, or the first placed row when item
     * is null. In normal order the end of the queue yields null. In shuffle mode, when no placed
     * successor exists, it draws a random unplaced row and gives it the next shuffle number, so
     * the shuffle order grows one pick at a time.
     */
    public final PlayNowDescriptionItem getNextItem(PlayNowDescriptionItem item,
            boolean isShuffleActive) {
        PlayNowDescriptionItem resultItem = null;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String orderByField;
                if (isShuffleActive) {
                    orderByField = "shuffleNumber";
                    if (item != null) {
                        // Place the current item first if it has no shuffle position yet.
                        database.execSQL(String.format(
                                "UPDATE %s SET %s = ((SELECT %s FROM %s order by" + " %s DESC "
                                        + "LIMIT 1) + 1) WHERE %s = -1 and %s = ?",
                                "PlayNowTable", "shuffleNumber",
                                "shuffleNumber", "PlayNowTable", "shuffleNumber",
                                "shuffleNumber", "hashCode"), new Object[]{item.hashCode()});
                    }
                } else {
                    orderByField = "orderNumber";
                }
                String query;
                if (item != null) {
                    // Mirror of the previous-item query: a greater value in ascending order, with
                    // LIMIT 1, gives the nearest successor.
                    query = String.format(
                            "SELECT t1.* FROM %s t1 INNER JOIN (SELECT %s, %s FROM %s WHERE " +
                                    "hashCode=\"%s\") t2 ON t1.%s > t2.%s WHERE t1.%s >= 0 " +
                                    "order by %s "
                                    + "LIMIT 1", "PlayNowTable", "id", orderByField,
                            "PlayNowTable", item.hashCode(), orderByField, orderByField,
                            orderByField, orderByField);
                } else {
                    query =
                            String.format("SELECT * FROM %s WHERE %s >= 0 order by %s LIMIT 1",
                                    "PlayNowTable", orderByField, orderByField
                            );
                }
                cursor = database.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Example: shuffle numbers A 0, B 1, C -1, D -1 and current B. No row is
                        // above 1, so C or D is drawn at random, say D, and D gets 2. A later call
                        // from D then draws C, which gets 3.
                        resultItem = readItem(cursor);
                    } else if (isShuffleActive) {
                        // No further shuffled item: pick a random song without a shuffle position yet
                        cursor.close();
                        if (item != null) {
                            String updateShuffleQuery = String.format(
                                    "UPDATE %s SET %s = ((SELECT %s FROM %s order by" + " %s DESC "
                                            + "LIMIT 1) + 1) WHERE %s = -1 and %s = %s",
                                    "PlayNowTable", "shuffleNumber",
                                    "shuffleNumber", "PlayNowTable", "shuffleNumber",
                                    "shuffleNumber", "hashCode", item.hashCode());
                            database.execSQL(updateShuffleQuery);
                        }
                        // The candidates are exactly the rows whose shuffleNumber is still -1. If
                        // there are none, resultItem stays null.
                        query = String.format("SELECT * FROM %s WHERE %s = -1", "PlayNowTable",
                                orderByField);
                        cursor = database.rawQuery(query, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToPosition(
                                    (new Random()).nextInt(cursor.getCount()));
                            resultItem = readItem(cursor);
                            // Gives the drawn row the next shuffle position, so navigating back
                            // from it later follows the same sequence.
                            String updateShuffleQuery2 = String.format(
                                        "UPDATE %s SET %s = ((SELECT %s FROM %s order by" + " %s " +
                                                "DESC LIMIT 1) + 1) WHERE %s = -1 and %s = %s",
                                        "PlayNowTable", "shuffleNumber",
                                        "shuffleNumber", "PlayNowTable",
                                        "shuffleNumber", "shuffleNumber",
                                        "hashCode", resultItem.hashCode());
                                database.execSQL(updateShuffleQuery2);
                        }
                    }

                    // Closes whichever cursor is current: the first query's cursor, or the
                    // random-pick cursor that replaced it.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                Object[] objects = new Object[]{item,e};
            }
            return resultItem;
        }
    }

    /**
     * Decodes the row the cursor is positioned on, using SELECT * column positions: key at 1 and
     * blob at 3. Returns null when the blob does not hold a SongDescriptionItem or reading fails,
     * because every exception is swallowed here.
     */
    private PlayNowDescriptionItem readItem(Cursor cursor) {
        PlayNowDescriptionItem point = null;
        try {
            int hashCode = cursor.getInt(1);
            ByteArrayInputStream bais =
                    new ByteArrayInputStream(cursor.getBlob(3));
            ObjectInputStream in = inputStreamFactory.createObjectInputStream(bais);

            try {
                Object object = in.readObject();

                if (object instanceof SongDescriptionItem) {
                    SongDescriptionItem songDescriptionItem = (SongDescriptionItem) object;
                    point = new PlayNowDescriptionItem(songDescriptionItem, hashCode);
                }

            } catch (IllegalStateException e) {
            }
            try {
                in.close();
                bais.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return point;
    }

    /**
     * Reports the total row count plus up to limit rows whose orderNumber is at least
     * startOrderNumber, in order. startOrderNumber is an orderNumber value, not a row offset.
     * Example: with numbers 0 to 9, start 3 and limit 4 return rows 3 to 6. Rows that readItem
     * cannot decode appear as null entries.
     */
    public final DescriptionContainer<DescriptionItem> getItemsPage(int startOrderNumber, int limit) {
        DescriptionContainer container = new DescriptionContainer();
        ArrayList arrayList = new ArrayList();

        synchronized (lock) {
            openDatabase();
            String query = String.format("SELECT Count(*) FROM %s", "PlayNowTable");

            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    container.setTotalCount(cursor.getInt(0));
                }

                cursor.close();
            }

            query = String.format("SELECT * FROM %s WHERE %s >= %d order by %s LIMIT %d",
                    new Object[]
                            {"PlayNowTable", "orderNumber", startOrderNumber, "orderNumber",
                                    limit});
            cursor = database.rawQuery(query, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        arrayList.add(this.readItem(cursor));
                    } catch (Exception e) {
                    }
                }
                cursor.close();
            }

            container.setResultList(arrayList);
            container.setStartItem(startOrderNumber);
            return container;
        }
    }

    /**
     * Returns every row in orderNumber order, ignoring shuffle positions. Rows that fail to decode
     * are left out rather than added as null, and an empty table gives an empty list.
     */
    public final List<PlayNowDescriptionItem> getAllItems() {
        ArrayList<PlayNowDescriptionItem> allItems = new ArrayList<PlayNowDescriptionItem>();
        synchronized (lock) {
            openDatabase();
            // This projection puts the blob at index 2, unlike readItem, which expects the full
            // row with the blob at 3.
            Cursor cursor = database.query("PlayNowTable", new String[]{"id",
                            "hashCode", "songItem"}, null, null,
                    null, null, "orderNumber");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        int hashCode = cursor.getInt(1);
                        ByteArrayInputStream bais =
                                new ByteArrayInputStream(cursor.getBlob(2));
                        ObjectInputStream in = inputStreamFactory.createObjectInputStream(bais);
                        try {
                            Object object = in.readObject();
                            if (object instanceof SongDescriptionItem) {
                                SongDescriptionItem songDescriptionItem =
                                        (SongDescriptionItem) object;
                                allItems.add(
                                        new PlayNowDescriptionItem(songDescriptionItem, hashCode));
                            }
                        } catch (IllegalStateException e) {
                        }
                        in.close();
                        bais.close();
                    } catch (Exception e) {

                    }
                }
                cursor.close();
            }
        }
        return allItems;
    }

    /**
     * Returns the row with the lowest or highest orderNumber, ignoring shuffle. Returns null for
     * an empty table or a blob that does not decode to a song.
     */
    public final PlayNowDescriptionItem getFirstOrLastItem(boolean isFirst) {
        PlayNowDescriptionItem resultItem = null;
        synchronized (lock) {
            openDatabase();
            Cursor cursor = database.query("PlayNowTable", new String[]{"id",
                            "hashCode", "songItem"}, null, null, null, null,
                            "orderNumber");
            if (cursor != null) {
                if (isFirst ? cursor.moveToFirst() : cursor.moveToLast()) {
                    int hashCode = cursor.getInt(1);
                    try {
                        ByteArrayInputStream bais =
                                new ByteArrayInputStream(cursor.getBlob(2));
                        ObjectInputStream in = inputStreamFactory.createObjectInputStream(bais);
                        try {
                            Object object = in.readObject();
                            if (object instanceof SongDescriptionItem) {
                                SongDescriptionItem songDescriptionItem =
                                        (SongDescriptionItem) object;
                                resultItem = new PlayNowDescriptionItem(songDescriptionItem, hashCode);
                            }
                        } catch (IllegalStateException e) {
                        }
                        in.close();
                        bais.close();
                    } catch (Exception e) {
                    }
                }
                cursor.close();
            }
        }
        return resultItem;
    }

    /**
     * Closing the connection also discards the temporary table, so the next call through
     * openDatabase starts with an empty queue. openHelper is kept for reuse, and observers are
     * notified after the lock is released.
     */
    public final void close() {
        synchronized (lock) {
            long start = System.currentTimeMillis();
            if (database != null) {
                if (database.isOpen()) {
                    database.close();
                    database = null;
                }
            }
            long end = System.currentTimeMillis();
            Object[] objects = new Object[]{end - start};
        }
        notifyChanged();
    }

    /**
     * Does nothing when no Context was supplied.
     */
    private void notifyChanged() {
        if (context != null) {
            context.getContentResolver().notifyChange(playNowUri, null);
        }
    }

    /**
     * Does not open the database: when there is no open connection, it reports empty, which
     * matches the temporary table not existing yet.
     */
    public final boolean isEmpty() {
        synchronized (lock) {
            boolean empty = true;
            Cursor cursor = null;
            if (database != null && database.isOpen()) {
                String query = String.format("SELECT * FROM %s LIMIT 1", "PlayNowTable");
                try {
                    cursor = database.rawQuery(query, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        empty = false;
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return empty;
        }
    }

    /**
     * Opens the database file content.db at schema version 4. onCreate is empty because the queue
     * table is temporary and is created per connection in openDatabase.
     */
    static class OpenHelper extends SQLiteOpenHelper {

        final PlayNowHandler handler;

        OpenHelper(PlayNowHandler handler, Context context) {
            super(context, "content.db", null, 4);
            this.handler = handler;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
        }

        /**
         * On a version change, drops any stored table with the queue's name before the empty
         * onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Log log = handler.log;
            String query = String.format("DROP TABLE IF EXISTS %s", "PlayNowTable");
            database.execSQL(query);
            onCreate(database);
        }
    }
}
