package com.vallevel.app;

/**
 * Build-wide settings of the sync layer: debug switches and log tags.
 */
public final class CoreConfig {

    /** Debug logging of the sync layer. */
    public static final boolean DEBUG = false;

    /** Tracing of the SQL queries (see tools.systrace). */
    public static final boolean TRACE_SQL = false;

    /** Log tags. */
    public static final String TAG = "SyncCore";
    public static final String LOG_TAG = TAG;
    public static final String PRODUCT_NAME = TAG;
    public static final String SYNC_CORE_TAG = TAG;

    /** Products the sync layer can run for. */
    public enum SyncProductName {
        CONTACTS_BACKUP
    }

    private static SyncProductName syncProductName = SyncProductName.CONTACTS_BACKUP;

    private CoreConfig() {
    }

    public static void setSyncProductName(SyncProductName productName) {
        syncProductName = productName;
    }

    public static SyncProductName getSyncProductName() {
        return syncProductName;
    }
}
