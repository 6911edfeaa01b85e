package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Base;
import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** This class handles Counts Merge of the Incoming data, and report back identifying changes in the dataset. */
public class CountsMerge extends Merge {

    /**
     * Count ids are container types, so each lookup matches by type alone, whatever the number or
     * interval.
     */
    final Comparator<Base> comparator = new Comparator<Base>() {

        public int compare(Base object1, Base object2) {
            return object1.getId().compareTo(object2.getId());
        }
    };
    /**
     * When this is false, contacts counts in a pruned list are never removed.
     */
    final boolean allowContacts;
    final Map<TimeInterval, List<Count>> current;
    final Map<TimeInterval, List<Count>> incoming;
    static final String logTag = "Homescreen." + CountsMerge.class.getSimpleName();

    /** Merge Counts of the source and the incoming datasets */
    public CountsMerge(Log log, Map<TimeInterval, List<Count>> sourceCounts, Map<TimeInterval, List<Count>> incoming,
            boolean allowContacts) {
        super(log);
        this.current = sourceCounts;
        this.incoming = incoming;
        this.allowContacts = allowContacts;
    }

    /**
     * Implementing the Count Merge algorithm:
     * <ul>
     * <li>If a change occurred, return true</li>
     * <li>If current dataset is empty, transfer the Incoming dataset to the Current dataset</li>
     * <li>Scan the incoming dataset:
     * <ul>
     * <li>if the Interval is not on the current dataset, add it</li>
     * <li>if the Interval exist, merge and prune the counts of the interval</li>
     * </ul>
     * </li>
     * <li>Scan the current dataset:
     * <ul>
     * <li>if the Interval is not on the incoming dataset, remove it</li>
     * <li>if the Interval exist, prune the incoming counts of the interval</li>
     * </ul>
     * </li>
     * </ul>
     */
    public final boolean mergeCounts() {

        new StringBuilder().append(logTag).append(".current");
        new StringBuilder().append(logTag).append(".incoming");

        boolean localChanges = false;

        // An empty current copies incoming whole and always reports a change. Otherwise both steps
        // run, because the single | does not short-circuit; a change found by addNewIntervals must
        // not skip the stale removal.
        if (current.isEmpty()) {
            // copy complete sets:
            current.putAll(incoming);
            // update the changes if there are some
            localChanges = true;
        } else {
            // add the new intervals, then remove the stale ones
            localChanges = addNewIntervals() | removeStaleIntervals();
        }

        new StringBuilder().append(logTag).append(".current");
        return localChanges;
    }

    /**
     * This code performing:
     * <ul>
     * <li>Removing the intervals of the current dataset missing from the incoming dataset</li>
     * <li>Pruning the incoming counts of the intervals found on both datasets</li>
     * </ul>
     */
    private boolean removeStaleIntervals() {

        // Keys are collected first and removed after the loop, because removing from current while
        // iterating its entry set would break the iteration.
        List<TimeInterval> intervalsToRemove = new ArrayList<TimeInterval>();
        boolean localChanges = false;

        // pruning the state of the current ...
        for (Map.Entry<TimeInterval, List<Count>> currentEntry : current.entrySet()) {
            // element exist on the incoming ...
            if (incoming.containsKey(currentEntry.getKey())) {

                // getting the each list ...
                List<Count> currentList = currentEntry.getValue();
                List<Count> incomingList = incoming.get(currentEntry.getKey());

                // sorting the lists ...
                java.util.Collections.sort(currentList, comparator);
                // Here current is the source and the incoming list is pruned: incoming counts
                // whose type is missing from current, or repeated, are dropped.
                java.util.Collections.sort(incomingList, comparator);

                // pruning the interval list ...
                if (pruneCounts(currentList, incomingList))
                    localChanges = true;
            } else {
                // An interval that incoming no longer has is removed from current, which counts as
                // a change.
                intervalsToRemove.add(currentEntry.getKey());
                localChanges = true;
            }
        }
        if (!intervalsToRemove.isEmpty())
            for (TimeInterval t : intervalsToRemove) {
                // removing the intervals that are not needed anymore ...
                current.remove(t);
            }

        return localChanges;
    }

    private boolean addNewIntervals() {
        boolean localChanges = false;

        // Merging the state of the current ...
        for (Map.Entry<TimeInterval, List<Count>> incomingEntry : incoming.entrySet()) {
            // element exist on current
            if (current.containsKey(incomingEntry.getKey())) {

                // current counts exist for the interval ...
                new StringBuilder("current counts found interval ").append(incomingEntry.getKey().toString());

                // getting the lists ...
                List<Count> incomingList = incomingEntry.getValue();

                List<Count> currentList = current.get(incomingEntry.getKey());

                // Every updated count gets the interval it is filed under.
                TimeInterval timeIntervalToSet = incomingEntry.getKey();
                // sorting the lists ...
                java.util.Collections.sort(incomingList, comparator);
                java.util.Collections.sort(currentList, comparator);
                // Adding runs before pruning, so counts added to currentList exist in
                // incomingList and pass the lookup. The single | makes sure both results are
                // counted.
                boolean appendReport = addOrUpdateCounts(incomingList, currentList, timeIntervalToSet);
                boolean pruneReport = pruneCounts(incomingList, currentList);

                localChanges |= (appendReport | pruneReport);
            } else {
                // appending the count to the current counts ...
                new StringBuilder("current counts adding interval ").append(incomingEntry.getKey().toString());
                // The incoming list object is stored as is, so both maps now share it.
                current.put(incomingEntry.getKey(), incomingEntry.getValue());
                localChanges = true;
            }
        }
        return localChanges;
    }

    /**
     * Removes from the pruning list the counts missing from the source list or followed by a count of the same
     * type; contacts counts are kept when contacts are not allowed.
     */
    private boolean pruneCounts(List<Count> sourceList, List<Count> pruningList) {
        // A count stays if its type is in sourceList and the next entry has another type. In a
        // list sorted by type this keeps only the last count of each type. For example, [calls 3,
        // calls 5, images 2], with all types in the source, becomes [calls 5, images 2].
        boolean result = false;

        int i = 0;
        // to the pruning list ...
        while (i < pruningList.size()) {

            // count exist on the source list and is not followed by a count of the same type - keep it
            if (java.util.Collections.binarySearch(sourceList, pruningList.get(i), comparator) >= 0
                    && !(i + 1 < pruningList.size()
                            && pruningList.get(i).getContainerType() == pruningList.get(i + 1).getContainerType())) {
                i++;
                continue;
            }

            // contacts are not allowed ? keep the counter ...
            if (!allowContacts && pruningList.get(i).getContainerType() == ContainerType.contacts) {
                i++;
                continue;
            }

            // remove the element
            pruningList.remove(i);
            result = true;
        }

        return result;
    }

    /**
     * An unequal match gets the new number and the interval, and a missing count is inserted at
     * its sorted position.
     * equals ignores the interval, so a count that differs only in interval keeps its old one.
     */
    private boolean addOrUpdateCounts(List<Count> sourceList, List<Count> appendingList, TimeInterval timeInterval) {

        boolean result = false;

        for (Count forCount : sourceList) {

            // appendingList must already be sorted by id for this lookup.
            int index = java.util.Collections.binarySearch(appendingList, forCount, comparator);
            Count foundCount = null;
            if (index >= 0) {
                foundCount = appendingList.get(index);
            }

            // the categories exist but on different counts ... overwrite them ...
            if (foundCount != null) {
                // elements equal ?
                if (!foundCount.equals(forCount)) {
                    result = true;
                    // setting the value ...
                    foundCount.setCount(forCount.getCount());
                    // setting the time interval for the count object ...
                    foundCount.setInterval(timeInterval);
                }
            } else {
                // missing count on current ...
                result = true;
                appendingList.add(-index - 1, forCount);
            }
        }
        new StringBuilder("append result is ").append(String.valueOf(result));

        return result;
    }
}
