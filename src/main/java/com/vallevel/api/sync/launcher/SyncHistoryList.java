package com.vallevel.api.sync.launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The results of the past syncs.
 */
public class SyncHistoryList {

    private final List<SyncHistory> histories = new ArrayList<SyncHistory>();

    /** Adds the history of the latest sync. */
    public final void add(SyncHistory history) {
        histories.add(history);
    }

    /** The histories, latest first. */
    public final Iterator<SyncHistory> getAll() {
        List<SyncHistory> copy = new ArrayList<SyncHistory>(histories);
        Collections.reverse(copy);
        return copy.iterator();
    }

    /** The latest history, or null. */
    public final SyncHistory getLast() {
        return histories.isEmpty() ? null : histories.get(histories.size() - 1);
    }

    public final boolean isLastSyncSuspended() {
        SyncHistory last = getLast();
        return last != null && last.Suspended;
    }
}
