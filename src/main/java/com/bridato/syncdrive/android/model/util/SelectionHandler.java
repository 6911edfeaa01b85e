/*
 * Keeps the user's selection of description items in a temporary SQLite table, one row per URI.
 * Each row holds the serialized item, a numeric type code and an insertion order number. saveItems
 * appends rows and removeItems deletes them by URI, while getItems and queryItems read them back,
 * queryItems filtering by type code and paging by order number. The database and its helper are
 * static and shared by every instance, all access is synchronized on the static lock, and
 * openDatabase opens them lazily. Changes are announced on SELECTION_URI, and close drops the
 * connection together with the temporary table and its rows.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DetailFormatter;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.GroupDescriptionItem.GroupDescriptionItemType;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.storage.factory.ObjectInputStreamFactory;
import com.minonia.storage.factory.ObjectOutputStreamFactory;
import com.minonia.storage.io.ObjectInputStream;
import com.minonia.storage.io.ObjectOutputStream;
import com.minonia.util.Log;
import com.minonia.util.ObjectArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SelectionHandler implements Constants {

    public static final Uri CONTENT_URI = Uri.parse("content://com.bridato.syncdrive.android");

    /**
     * Observers of the selection register on this URI; notifyChanged signals it after saves,
     * removals and close.
     */
    public static final Uri SELECTION_URI = Uri.withAppendedPath(CONTENT_URI, "selection");

    private static final String SELECTION_TABLE = "SelectionTable";

    private static final String URI_FIELD = "uri";

    private static final String ITEMTYPE_FIELD = "itemType";

    private static final String ITEM_FIELD = "item";

    private static final String ORDER_NUMBER_FIELD = "orderNumber";

    /**
     * Created once in openDatabase and then reused each time the database is reopened.
     */
    private static OpenHelper openHelper;

    /**
     * Null until first use and set back to null by close, which makes the next access reopen it.
     */
    private static SQLiteDatabase database;

    /**
     * MUST be used to synchronize all database read/write access.
     */
    private static Object lock = new Object();

    private final Context context;

    /**
     * Package-private so the nested OpenHelper can reach it through its handler.
     */
    final Log log;

    private final Converter converter;

    private final ObjectOutputStreamFactory objectOutputStreamFactory;

    private final ObjectInputStreamFactory objectInputStreamFactory;

    private final DetailFormatter detailFormatter;

    /**
     * Create a {@link SelectionHandler} with given {@link Log}
     * 
     * @param context
     * @param log
     * @param converter
     * @param objectOutputStreamFactory
     * @param objectInputStreamFactory
     * @param detailFormatter
     */
    @Inject
    public SelectionHandler(Context context, Log log, Converter converter,
            ObjectOutputStreamFactory objectOutputStreamFactory, ObjectInputStreamFactory objectInputStreamFactory,
            DetailFormatter detailFormatter) {
        this.context = context;
        this.log = log;
        this.converter = converter;
        this.objectOutputStreamFactory = objectOutputStreamFactory;
        this.objectInputStreamFactory = objectInputStreamFactory;
        this.detailFormatter = detailFormatter;
    }

    /**
     * Open the database for this application.
     *
     * @return true if the database had to be (re)opened
     */
    private boolean openDatabase() {
        boolean creatingTables = false;

        // Opens only when there is no connection yet or it was closed; otherwise nothing runs and
        // false is returned.
        if (database == null || database.isOpen() == false) {
            if (openHelper == null) {
                openHelper = new OpenHelper(this, context);
            }
            // Opening the helper's database may call OpenHelper.onCreate or onUpgrade before the
            // table below is created.
            database = openHelper.getWritableDatabase();
            try {
                // A TEMPORARY table exists only on this connection and is dropped when it closes,
                // so it has to be created again after every reopen. The URI primary key allows at
                // most one row per item URI.
                String selectionTableCreateQuery = "CREATE TEMPORARY TABLE "
                        + SELECTION_TABLE
                        + " ("
                        + URI_FIELD
                        + " TEXT PRIMARY KEY, "
                        + ORDER_NUMBER_FIELD
                        + " INTEGER, "
                        + ITEMTYPE_FIELD
                        + " INTEGER, "
                        + ITEM_FIELD + " BLOB" + ")";
                // Any failure here is ignored, and the method still returns true.
                database.execSQL(selectionTableCreateQuery);
            } catch (Exception ex) {
            }
            creatingTables = true;
        }
        return creatingTables;
    }

    private void notifyChanged() {
        if (context != null) {
            context.getContentResolver().notifyChange(SELECTION_URI, null);
        }
    }

    /**
     * Reads a {@link DescriptionItem} from the available cursor.
     * 
     * @param cursor
     * @return the deserialized item, or null if it could not be read
     */
    private DescriptionItem readItem(final Cursor cursor) {
        // The cursor must include the item column; if getColumnIndex returns -1, getBlob throws,
        // and the outer catch returns null.
        try {
            final int itemIndex = cursor.getColumnIndex(ITEM_FIELD);
            byte[] data = cursor.getBlob(itemIndex);
            final ByteArrayInputStream bais = new ByteArrayInputStream(data);
            final ObjectInputStream ois = objectInputStreamFactory.createObjectInputStream(bais);
            DescriptionItem tItem = null;
            try {
                // An IllegalStateException while deserializing leaves tItem null, which is
                // returned after the streams close.
                tItem = (DescriptionItem) ois.readObject();
            } catch (IllegalStateException e) {
            }
            // Errors while closing the streams are ignored, so an item that was already read is
            // still returned.
            try {
                ois.close();
                bais.close();
            } catch (Exception ex) {
            }
            return tItem;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Persists a list of {@link DescriptionItem}s.
     * 
     * @param items
     *            the list of {@link DescriptionItem}s to save.
     */
    public final void saveItems(final List<DescriptionItem> items) {
        // Holding the lock across reading the maximum and inserting keeps another caller from
        // handing out the same order numbers.
        synchronized (lock) {
            openDatabase();
            // Search MAX ITEM
            final String findMaxQuery = "SELECT MAX(" + ORDER_NUMBER_FIELD + ") FROM " + SELECTION_TABLE;

            int orderNumber = 0;
            // Numbering continues after the current maximum; for example, with a maximum of 5,
            // three new items get 6, 7 and 8.
            Cursor cursor = database.rawQuery(findMaxQuery, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    orderNumber = cursor.getInt(0);
                }
                cursor.close();
            }

            // All inserts share one transaction, committed by endTransaction in the finally block,
            // or rolled back if an exception escapes before setTransactionSuccessful.
            database.beginTransaction();
            try {
                for (final DescriptionItem item : items) {
                    // A failure on one item, such as a serialization error, skips only that item,
                    // and the remaining items are still inserted.
                    try {
                        final ContentValues values = new ContentValues();

                        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        final ObjectOutputStream oos = objectOutputStreamFactory.createObjectOutputStream(bos);
                        oos.writeObject(item);
                        oos.flush();
                        oos.close();

                        // Populate document fields
                        values.put(URI_FIELD, item.getUri(detailFormatter));
                        // check type
                        int type = 0;
                        if (item instanceof PictureDescriptionItem) {
                            type = 1;
                        } else if (item instanceof MovieDescriptionItem) {
                            type =2;
                        } else if (item instanceof SongDescriptionItem) {
                            type = 3;
                        } else if (item instanceof DocumentDescriptionItem) {
                            type = 4;
                        } else if (item instanceof FolderDescriptionItem) {
                            type = 5;
                        } else if (item instanceof GroupDescriptionItem) {
                            final GroupDescriptionItem group = (GroupDescriptionItem) item;
                            if (GroupDescriptionItemType.PICTURE_ALBUM == group.getGroupDescriptionItemType()) {
                                type = 6;
                            } else if (GroupDescriptionItemType.VIDEO_PLAYLIST == group.getGroupDescriptionItemType()) {
                                type = 7;
                            }else if (GroupDescriptionItemType.GALLERY_ALBUM == group.getGroupDescriptionItemType()) {
                                type = 10;
                            }else if (GroupDescriptionItemType.MUSIC_PLAYLIST == group.getGroupDescriptionItemType()) {
                                type = 8;
                            }
                        }
                        values.put(ITEMTYPE_FIELD, type);
                        values.put(ITEM_FIELD, bos.toByteArray());
                        values.put(ORDER_NUMBER_FIELD, orderNumber + 1);
                        bos.close();
                        // SQLiteDatabase.insert reports errors such as a duplicate URI by
                        // returning -1 rather than throwing, so the order number still advances
                        // for a row that was not stored.
                        database.insert(SELECTION_TABLE, null, values);
                        orderNumber += 1;
                    } catch (Exception ex) {
                        final Object[] objectArray = { item, ex };
                    }
                }
                database.setTransactionSuccessful();
                
                notifyChanged();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Retrieves all the items saved on the SelectionHandler.
     * 
     * @return a list with the items saved on the SelectionHandler.
     * @see SelectionHandler#saveItems(List)
     * @see SelectionHandler#removeItems(List)
     */
    public final List<DescriptionItem> getItems() {
        final List<DescriptionItem> itemList = new ArrayList<DescriptionItem>();
        synchronized (lock) {
            openDatabase();

            // There is no ORDER BY here, so rows come back in whatever order SQLite returns, not
            // necessarily by order number.
            final Cursor cursor = database.query(SELECTION_TABLE, new String[] { ITEM_FIELD }, null, null, null, null,
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        final DescriptionItem item = readItem(cursor);
                        // Rows that fail to deserialize come back as null from readItem and are
                        // left out.
                        if (item != null) {
                            itemList.add(item);
                        }
                    } catch (Exception ex) {
                    }
                }
                cursor.close();
            }
        }
        return itemList;
    }

    /**
     * Removes a list of {@link DescriptionItem}s from the SelectionHandler.
     * 
     * @param items
     *            the list of {@link DescriptionItem}s to remove.
     * @return the number of deleted items
     * @see SelectionHandler#getItems()
     * @see SelectionHandler#saveItems(List)
     */
    public final int removeItems(final List<DescriptionItem> items) {
        // Rows are matched by the URI the item produces with detailFormatter, so an item is
        // removed only if it yields the same URI it was saved under.
        int deletedCount = 0;
        synchronized (lock) {
            try {
                openDatabase();
                for (final DescriptionItem item : items) {
                    final String whereClause = String.format("%s = ?", URI_FIELD);
                    final String[] args = { item.getUri(detailFormatter) };
                    // There is no transaction, so rows deleted before a later exception stay
                    // deleted, and the count reached so far is returned.
                    final int count = database.delete(SELECTION_TABLE, whereClause, args);
                    deletedCount += count;
                }
                // Observers are notified only when at least one row was actually removed.
                if (deletedCount != 0) {
                    notifyChanged();
                }
            } catch (Exception ex) {
                final Object[] objectArray = { new ObjectArray<>((short) 0), ex };
            }
        }
        return deletedCount;
    }

    /**
     * Retrieves the {@link DescriptionItem} list for the specified {@link ListQueryDto}.
     * 
     * @param query
     *            the {@link ListQueryDto} to apply.
     * @return the result list for the specified {@link ListQueryDto}.
     */
    public final DescriptionContainer<DescriptionItem> queryItems(final ListQueryDto query, int offset, int limit) {
        // The type codes are those written by saveItems. A typeOfItem that is unknown or null
        // leaves 0, which selects all types. Gallery items are saved as pictures (1) and videos (2).
        int type = 0;
        int otherType = 0;
        final DescriptionContainer<DescriptionItem> dc = new DescriptionContainer<DescriptionItem>();
        final List<DescriptionItem> itemList = new ArrayList<DescriptionItem>();

        // This first chain and the one after it are independent, so at most one of them matches a
        // given string. For example, "PICTURE_SELECTED" sets 1 here and matches nothing below.
        if ("PICTURE_SELECTED".equals(query.getTypeOfItem())) {
            type = 1;
        }else if ("PICTURE_ALBUMS_SELECTED".equals(query.getTypeOfItem())) {
            type = 6;
        }else if ("VIDEO_SELECTED".equals(query.getTypeOfItem())) {
            type = 2;
        }else if ("VIDEO_PLAYLIST_SELECTED".equals(query.getTypeOfItem())) {
            type = 7;
        }
        // "GALLERY_SELECTED" is the only case that fills both slots, covering pictures (1) and
        // videos (2).
        if ("GALLERY_SELECTED".equals(query.getTypeOfItem())) {
            type = 1;
            otherType = 2;
        }else if ("GALLERY_ALBUMS_SELECTED".equals(query.getTypeOfItem())) {
            type = 10;
        } else if ("SONG_SELECTED".equals(query.getTypeOfItem())) {
            type = 3;
        }else if ("SONG_PLAYLIST_SELECTED".equals(query.getTypeOfItem())) {
            type = 8;
        }
        else if ("DOCUMENT_SELECTED".equals(query.getTypeOfItem())) {
            type = 4;
        } else if ("FOLDERS_SELECTED".equals(query.getTypeOfItem())) {
            type = 5;
        }
        // Both placeholders of IN (?, ?) are always bound. A single type repeats itself, so
        // "SONG_SELECTED" gives {"3", "3"} and "GALLERY_SELECTED" gives {"1", "2"}.
        final String[] typeArgs = { String.valueOf(type), String.valueOf(otherType == 0 ? type : otherType) };
        synchronized (lock) {
            openDatabase();

            String countQuery;
            if (type == 0) {
                countQuery = String.format("SELECT Count(*) FROM %s", SELECTION_TABLE);
            } else {
                countQuery = String.format("SELECT Count(*) FROM %s WHERE %s IN (?, ?)", SELECTION_TABLE, ITEMTYPE_FIELD);
            }
            // The total counts every matching row and ignores offset and limit, so callers can
            // work out how many pages there are.
            Cursor cursor = database.rawQuery(countQuery, type == 0 ? null : typeArgs);
            if (cursor != null) {
                // The total is set only if the count query returned a row.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    dc.setTotalCount(cursor.getInt(0));
                }
                cursor.close();
            }

            String queryString;
            // offset is a row position within the ordered, filtered result, so offset 0 starts at
            // the first item. A negative limit means no limit in SQLite.
            if (type == 0) {
                // @formatter:off
                queryString = String.format("SELECT * FROM %s order by %s LIMIT %d OFFSET %d", SELECTION_TABLE,
                        ORDER_NUMBER_FIELD, limit, offset);
                // @formatter:on
            } else {
                // @formatter:off
                queryString = String.format("SELECT * FROM %s WHERE %s IN (?, ?) order by %s LIMIT %d OFFSET %d",
                        SELECTION_TABLE, ITEMTYPE_FIELD, ORDER_NUMBER_FIELD, limit, offset);
                // @formatter:on
            }
            // For example, offset 20 and limit 10 return the 21st to 30th matching rows in
            // order-number order.
            cursor = database.rawQuery(queryString, type == 0 ? null : typeArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        final DescriptionItem item = readItem(cursor);
                        itemList.add(item);
                    } catch (Exception ex) {
                    }
                }
                cursor.close();
            }
            dc.setResultList(itemList);
            // The start item echoes the requested offset, not an order number.
            dc.setStartItem(offset);
        }
        return dc;
    }

    /**
     * This method should be called when shutting down the application.
     */
    public final void close() {
        synchronized (lock) {
            // After the connection closes, its temporary table and every saved selection are gone,
            // and the next call to openDatabase creates an empty table.
            if (database != null && database.isOpen()) {
                database.close();
                database = null;
            }
        }
        // This runs outside the lock so that observers can re-query right away and see the now
        // empty selection.
        notifyChanged();
    }

    /**
     * Open Helper DataBase
     */
    static class OpenHelper extends SQLiteOpenHelper {

        final SelectionHandler handler;

        OpenHelper(SelectionHandler selectionHandler, Context context) {
            // The table lives in a temporary schema, so this database file holds no tables of its
            // own, which is why onCreate does nothing.
            super(context, "selection.db", null, 1);
            handler = selectionHandler;
        }

        // Called when no database exists in disk and the helper class needs
        // to create a new one.
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        // Called when there is a database version mismatch meaning that
        // the version of the database on disk needs to be upgraded to
        // the current version.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // On a version change, the old table is dropped from the database file and onCreate is
            // called, which creates nothing; the working table is created in openDatabase.
            Log log = handler.log;

            // The simplest case is to drop the old table and create a new one.
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", SELECTION_TABLE));
            // Create a new one.
            onCreate(db);
        }
    }
}
