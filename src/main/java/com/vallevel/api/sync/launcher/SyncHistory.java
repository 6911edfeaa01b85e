package com.vallevel.api.sync.launcher;

import java.util.Map;

/**
 * The result of one sync.
 */
public class SyncHistory {

    /** What one database did in a sync: counts per side and per account. */
    public static class DatabaseHistory {
        public SyncDatabase DatabaseName;
        public ItemsHistory ClientHistory = new ItemsHistory();
        public ItemsHistory ServerHistory = new ItemsHistory();
        public int NumberItemsInSyncTotal;
        public Map<SyncAccount, Integer> NumberItemsInSyncBySource;
    }

    /** Items added, replaced and deleted on one side. */
    public static class ItemsHistory {
        public int NumberAdded;
        public int NumberReplaced;
        public int NumberDeleted;
    }

    public SyncRetCode Status;
    /** When the sync ended, in milliseconds since 1970. */
    public long Date;
    public SyncType Type;
    public boolean Suspended;
    public DatabaseHistory[] Databases;
}
