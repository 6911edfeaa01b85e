package com.vallevel.tools.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.engine.engineclient.IBatchModeCollector;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Queues provider operations of one authority and applies them together with applyBatch.
 * The virtual id of an insert is its position in the queue, so later operations of the same
 * batch can refer to it with a back reference.
 */
public class BatchModeCollector implements IBatchModeCollector {

    private final Context context;
    private final String authority;
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    private final ArrayList<Integer> insertPositions = new ArrayList<Integer>();

    public BatchModeCollector(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    public synchronized String addInsert(ContentProviderOperation op) {
        insertPositions.add(operations.size());
        operations.add(op);
        return String.valueOf(operations.size() - 1);
    }

    public synchronized void addUpdate(ContentProviderOperation op) {
        operations.add(op);
    }

    public synchronized void addDelete(ContentProviderOperation op) {
        operations.add(op);
    }

    /** Number of queued operations. */
    public synchronized int size() {
        return operations.size();
    }

    public synchronized BatchModeResult commit() {
        BatchModeResult result = new BatchModeResult();
        result.mapVirtualIds = new HashMap<String, String>();
        // one applyBatch for the whole queue, since back references only resolve within it
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        if (!operations.isEmpty()) {
            try {
                results = context.getContentResolver().applyBatch(authority, operations);
            } catch (Exception e) {
                Log.e(CoreConfig.TAG, "BatchModeCollector - commit failed for " + operations.size() + " operations", e);
                result.failedCount = operations.size();
            }
        }
        for (Integer position : insertPositions) {
            ContentProviderResult res = results[position];
            if (res != null && res.uri != null)
                result.mapVirtualIds.put(String.valueOf(position), res.uri.getLastPathSegment());
        }
        operations.clear();
        insertPositions.clear();
        return result;
    }
}
