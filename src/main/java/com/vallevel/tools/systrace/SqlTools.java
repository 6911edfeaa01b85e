package com.vallevel.tools.systrace;

import android.util.Log;
import com.vallevel.app.CoreConfig;

/**
 * Traces of the queries (when CoreConfig.TRACE_SQL is set).
 */
public final class SqlTools {

    private SqlTools() {
    }

    /** Logs a traced query with where it was made from. */
    public static void traceQuery(String tag, String query, String caller) {
        Log.v(CoreConfig.SYNC_CORE_TAG, tag + query + " at " + caller);
    }
}
