package com.vallevel.sync.client.engine.engineclient;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.HashMap;
import java.util.Map;

/**
 * The mappings between local ids and server ids of the items of a synchronized database.
 */
public final class BMapping {

    private BMapping() {
    }

    private static SharedPreferences prefs(Context context, int dbId) {
        return context.getSharedPreferences("syncmapping_" + dbId, Context.MODE_PRIVATE);
    }

    /** The mappings of the database: local id to server id. */
    public static Map<String, String> loadMappings(Context context, int dbId) {
        Map<String, String> mappings = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : prefs(context, dbId).getAll().entrySet()) {
            mappings.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return mappings;
    }

    public static void saveMapping(Context context, int dbId, String localId, String serverId) {
        prefs(context, dbId).edit().putString(localId, serverId).commit();
    }

    public static void deleteMapping(Context context, int dbId, int localId) {
        prefs(context, dbId).edit().remove(String.valueOf(localId)).commit();
    }
}
