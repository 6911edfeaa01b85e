package com.vallevel.sync.client.connector;

import android.util.SparseArray;

/**
 * Names of the synchronized databases, on the device and on the server.
 */
public final class BConnectorFactory {

    private static final SparseArray<String> DB_NAMES = new SparseArray<String>();
    private static final SparseArray<String> SERVER_URIS = new SparseArray<String>();

    static {
        DB_NAMES.put(1, "syncaccount");
        DB_NAMES.put(2, "contacts");
        DB_NAMES.put(2048, "calendar");
        DB_NAMES.put(262144, "settings");
        SERVER_URIS.put(1, "./syncaccount");
        SERVER_URIS.put(2, "./contacts");
        SERVER_URIS.put(2048, "./calendar");
        SERVER_URIS.put(262144, "./settings");
    }

    private BConnectorFactory() {
    }

    /** Name of the client database of the id (1 accounts, 2 contacts, 2048 calendar, 262144 settings). */
    public static String getDbName(int dbId) {
        return DB_NAMES.get(dbId);
    }

    /** URI of the matching database on the server. */
    public static String getServerUri(int dbId) {
        return SERVER_URIS.get(dbId);
    }

    /** Sets the server URI of a database, as the configuration gives it. */
    public static void setServerUri(int dbId, String uri) {
        SERVER_URIS.put(dbId, uri);
    }
}
