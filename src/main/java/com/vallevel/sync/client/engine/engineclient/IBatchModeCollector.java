package com.vallevel.sync.client.engine.engineclient;

import android.content.ContentProviderOperation;

import java.util.Map;

/**
 * Collects provider operations to apply them together.
 */
public interface IBatchModeCollector {

    /** Queues an insert; returns its virtual id, mapped to the real id in the commit's result. */
    String addInsert(ContentProviderOperation op);

    void addUpdate(ContentProviderOperation op);

    void addDelete(ContentProviderOperation op);

    /** Applies the queued operations and empties the queue. */
    BatchModeResult commit();

    /**
     * Result of a commit.
     */
    class BatchModeResult {

        /** Virtual id of each insert to the id that the provider gave the new row. */
        public Map<String, String> mapVirtualIds;

        /** Number of operations that failed. */
        public int failedCount;
    }
}
