/*
 * Scans the device's image, video, audio and contact tables and its SMS and MMS stores into one
 * ItemCollection of per-category counts and sizes. It keeps that result, and the other phone's
 * offer, in volatile fields of a single eager instance. getContent runs the categories in a fixed
 * order. For each one it reports start and progress to the listener under the category key, then
 * adds one Item.
 */
package com.minonia.mct.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.mms.MmsClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.sms.SmsClientMessageStore;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.util.Log;

/**
 * Holds the one MobileContentTransfer of the process, the content it found last and the content that the other
 * phone offers.
 */
public final class Mct implements MobileContentTransfer {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final Mct INSTANCE = new Mct();

    /**
     * Volatile so that a scan on one thread and a reader on another see the latest reference
     * without locking.
     */
    private volatile ItemCollection lastContent;

    private volatile ItemCollection offeredContent;

    private Mct() {
    }

    public static MobileContentTransfer getInstance() {
        return INSTANCE;
    }

    /** The result of the last scan, or null before the first. */
    public ItemCollection getLastContent() {
        return lastContent;
    }

    @Override
    public ItemCollection getOfferedContent() {
        return offeredContent;
    }

    /** Set by the transfer service when the other phone has told what it offers. */
    public void setOfferedContent(ItemCollection content) {
        offeredContent = content;
    }

    @Override
    public ItemCollection getContent(Context context, Log log, ContentProgress listener) {
        ContentResolver resolver = context.getContentResolver();
        ItemCollection items = new ItemCollection();
        media(items, listener, resolver, "photos.sync", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        media(items, listener, resolver, "videos.sync", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        media(items, listener, resolver, "music.sync", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        media(items, listener, resolver, "contacts.sync", ContactsContract.Contacts.CONTENT_URI);
        messages(items, listener, "sms.sync", new SmsClientMessageStore(log, resolver, 0, 0, 0));
        messages(items, listener, "mms.sync", new MmsClientMessageStore(log, resolver, 0, 0, 0));
        // Assigned only after all six categories are added, so readers never see a half-filled
        // collection.
        lastContent = items;
        return items;
    }

    /** The rows of a provider's table, with the sum of their sizes where the table has one. */
    private static void media(ItemCollection items, ContentProgress listener, ContentResolver resolver, String key,
            Uri uri) {
        listener.onStarted(key);
        int count = 0;
        long size = 0;
        // A null cursor still yields an Item, with count 0 and size 0.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                int total = cursor.getCount();
                // A table without a size column gives -1 here, and each of its rows adds 0. For
                // example, three rows of 100, 200 and 300 bytes give count 3 and size 600.
                int sizeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                while (cursor.moveToNext()) {
                    count++;
                    size += sizeColumn < 0 ? 0 : cursor.getLong(sizeColumn);
                    // Called once per row, with total fixed from getCount before the loop.
                    listener.onProgress(key, count, total);
                }
            } finally {
                cursor.close();
            }
        }
        items.add(new Item(key, count, size));
    }

    private static void messages(ItemCollection items, ContentProgress listener, String key, ClientMessageStore store) {
        listener.onStarted(key);
        // The count comes from one query, so progress is reported once as count of count, and the
        // size is always 0.
        int count = store.getCount();
        listener.onProgress(key, count, count);
        items.add(new Item(key, count, 0));
    }
}
