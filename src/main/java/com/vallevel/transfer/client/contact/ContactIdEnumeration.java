/*
 * Lists raw contacts as TSyncId entries for the sync engine. prepare reads each contact's id,
 * version and starred flag, and hashes the last two with BUtils.computeHash, so an edited contact
 * shows a changed hash. getCount prepares lazily when needed. hasMoreElements and nextElement walk
 * the prepared list, and release drops it until prepare runs again.
 */
package com.vallevel.transfer.client.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.RawContacts;

import com.vallevel.sync.client.engine.engineclient.TSyncId;
import com.vallevel.sync.client.pim.ISyncIdEnumeration;
import com.vallevel.sync.client.pim.ListIAdditionalPIM;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMException;
import com.vallevel.tools.BUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Ids of the raw contacts with the hash of their version and starred flag (the same hash as
 * BContact's); with the list's own sync adapter, deleted raw contacts come with state 3.
 */
public class ContactIdEnumeration implements ISyncIdEnumeration {

    private final Context context;
    private final BContactList list;
    private List<TSyncId> ids;
    private Iterator<TSyncId> iterator;

    public ContactIdEnumeration(Context context, BContactList list) {
        this.context = context;
        this.list = list;
    }

    /** Loads the ids; pendingIds, when given, limits them to those raw contacts. */
    public void prepare(int type, IFields fields, ListIAdditionalPIM additionalPim, ArrayList<Long> pendingIds)
            throws PIMException {
        // Deleted raw contacts are queried only when the list uses its own sync adapter; otherwise
        // the DELETED=0 filter drops them.
        boolean withDeleted = list.usePersonalSyncAdapter();
        Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] { BaseColumns._ID, RawContacts.VERSION, RawContacts.STARRED, RawContacts.DELETED },
                withDeleted ? null : RawContacts.DELETED + "=0", null, BaseColumns._ID);
        if (c == null)
            throw new PIMException("contacts can't be read", 1);
        // The capacity is the full row count, even when pendingIds keeps fewer rows.
        ids = new ArrayList<TSyncId>(c.getCount());
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                // A non-null pendingIds keeps only those ids; an empty list keeps none.
                if (pendingIds != null && !pendingIds.contains(id))
                    continue;
                TSyncId syncId = new TSyncId(String.valueOf(id), 0L, BUtils.computeHash(c.getInt(1), c.getInt(2)));
                // A raw contact flagged as deleted is still listed, but with state 3.
                if (c.getInt(3) != 0)
                    syncId.setState(3);
                ids.add(syncId);
            }
        } finally {
            c.close();
        }
        iterator = ids.iterator();
    }

    public int getCount() {
        // This prepares without a filter. prepare never reads type, fields or additionalPim, so
        // the null arguments change nothing.
        if (ids == null)
            prepare(0, null, null, null);
        return ids.size();
    }

    public void release() {
        ids = null;
        iterator = null;
    }

    public boolean hasMoreElements() {
        return iterator != null && iterator.hasNext();
    }

    public TSyncId nextElement() {
        // This throws before any prepare or after release, because the iterator is null then.
        if (!hasMoreElements())
            throw new NoSuchElementException();
        return iterator.next();
    }
}
