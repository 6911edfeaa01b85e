/*
 * Merges a refreshed set of day counts for the home screen into the shown set, then checks the
 * shown list.
 */
package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CountsMergeTest {

    /** Home shows today's song count; a refresh brings documents and pictures too, and one more song. */
    @Test
    public void aRefreshUpdatesTheShownCountOnce() {
        Map<TimeInterval, List<Count>> shown = new HashMap<>();
        // Wrapped in an ArrayList because the merge writes into the shown list, and List.of
        // returns an immutable list.
        shown.put(TimeInterval.day, new ArrayList<>(List.of(new Count(ContainerType.music, 1, TimeInterval.day))));
        Map<TimeInterval, List<Count>> refreshed = new HashMap<>();
        refreshed.put(TimeInterval.day, new ArrayList<>(List.of(new Count(ContainerType.documents, 1, TimeInterval.day),
                new Count(ContainerType.images, 3, TimeInterval.day), new Count(ContainerType.music, 2, TimeInterval.day))));

        assertTrue(new CountsMerge(null, shown, refreshed, true).mergeCounts());
        // Music appears once with the refreshed count 2, not beside the old 1, and the two new
        // types are taken in with it.
        assertEquals("[documents 1, images 3, music 2]", shown.get(TimeInterval.day).toString());
    }
}
