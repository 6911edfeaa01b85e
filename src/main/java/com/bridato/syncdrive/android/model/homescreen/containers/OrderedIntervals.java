/*
 * Turns the five per-TimeInterval maps into a single list of Interval objects, one for each
 * distinct key. Each Interval collects that key's counts, albums, playlists, shares and
 * groupspaces. The list is sorted ascending by TimeInterval.compareTo, and its items are then
 * addressed as one continuous sequence: getSize adds up each interval's item count, and getItemAt
 * walks the intervals, subtracting those counts from the position. The list is built only in the
 * constructor, while isEmpty reads the live source maps.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderedIntervals {
    private final Map<TimeInterval, List<Count>> counts;
    private final Map<TimeInterval, List<Album>> albums;
    private final Map<TimeInterval, List<Playlist>> playlists;
    private final Map<TimeInterval, List<Share>> shares;
    private final Map<TimeInterval, List<Groupspace>> groupspaces;

    /**
     * Sorted by TimeInterval. After construction it is only read.
     */
    List<Interval> intervals;

    public OrderedIntervals(final Map<TimeInterval, List<Count>> counts,
                            final Map<TimeInterval, List<Album>> albums,
                            final Map<TimeInterval, List<Playlist>> playlists,
                            final Map<TimeInterval, List<Share>> shares,
                            final Map<TimeInterval, List<Groupspace>> groupspaces) {
        this.counts = counts;
        this.albums = albums;
        this.playlists = playlists;
        this.shares = shares;
        // Only groupspaces may be passed as null. It becomes an empty map, so addGroupspaces and
        // isEmpty need no null checks.
        this.groupspaces = groupspaces == null ? new HashMap<TimeInterval, List<Groupspace>>() : groupspaces;

        List<Interval> intervals = new ArrayList<Interval>();
        // Intervals are created in the order their keys are first met: counts first, then albums,
        // playlists, shares and groupspaces. Collections.sort is stable, so keys that compare
        // equal keep this creation order.
        addCounts(intervals);
        addAlbums(intervals);
        addPlaylists(intervals);
        addShares(intervals);
        addGroupspaces(intervals);

        // The raw Comparator casts to Interval and orders the intervals by TimeInterval's natural
        // ordering, earliest first by compareTo.
        Collections.sort(intervals, new Comparator() {
			@Override
			public int compare(final Object o1, final Object o2) {
				final Interval	left = (Interval)o1;
				final Interval	right = (Interval)o2;

				return left.getTimeInterval().compareTo(right.getTimeInterval());
			}
        });
        
        this.intervals = intervals;
    }

    private void addCounts(List<Interval> intervals) {
        for (Map.Entry<TimeInterval, List<Count>> e : counts.entrySet()) {
            final TimeInterval timeInterval = e.getKey();
            // Appends this key's list to the Interval that the other add methods reuse for the
            // same key, so one Interval ends up holding all five kinds of item.
            Interval found = findInterval(timeInterval, intervals);
            final List<Count> newCounts = e.getValue();
            found.getCounts().addAll(newCounts);
        }
    }

    private void addAlbums(List<Interval> intervals) {
        for (Map.Entry<TimeInterval, List<Album>> e : albums.entrySet()) {
            final TimeInterval timeInterval = e.getKey();
            Interval found = findInterval(timeInterval, intervals);
            final List<Album> newAlbums = e.getValue();
            found.getAlbums().addAll(newAlbums);
        }
    }

    private void addPlaylists(List<Interval> intervals) {
        for (Map.Entry<TimeInterval, List<Playlist>> e : playlists.entrySet()) {
            final TimeInterval timeInterval = e.getKey();
            Interval found = findInterval(timeInterval, intervals);
            final List<Playlist> newPlaylists = e.getValue();
            found.getPlaylists().addAll(newPlaylists);
        }
    }

    private void addShares(List<Interval> intervals) {
        for (Map.Entry<TimeInterval, List<Share>> e : shares.entrySet()) {
            final TimeInterval timeInterval = e.getKey();
            Interval found = findInterval(timeInterval, intervals);
            final List<Share> newShares = e.getValue();
            found.getShares().addAll(newShares);
        }
    }

    private void addGroupspaces(List<Interval> intervals) {
        for (final Map.Entry<TimeInterval, List<Groupspace>> e : this.groupspaces.entrySet()) {
            final TimeInterval timeInterval = e.getKey();
            final Interval found = findInterval(timeInterval, intervals);
            final List<Groupspace> newSpaces = e.getValue();
            found.getGroupspaces().addAll(newSpaces);
        }
    }

    // Returns the interval for the given time interval, creating and adding it if absent.
    private static Interval findInterval(TimeInterval ti, List<Interval> intervals) {
        Interval res = null;
        for (Interval i : intervals) {
            // Keys are matched by reference identity (==), not equals. Keys share an Interval only
            // when they are the same TimeInterval instance.
            if (i.getTimeInterval() == ti) {
                res = i;
                break;
            }
        }
        // A key seen for the first time gets a new Interval, appended unsorted; the constructor
        // sorts the list afterwards.
        if (res == null) {
            res = new Interval(ti);
            intervals.add(res);
        }
        return res;
    }

    public final int getSize() {
        int res = 0;
        for (Interval i : this.intervals) {
            // The total is the sum of getItemCount over all intervals, which gives the range of
            // positions getItemAt accepts.
            res += i.getItemCount();
        }
        return res;
    }

    public final Base getItemAt(int pos) {
        int i=0;
        Base res = null;
        for (Interval interval : this.intervals) {
            // pos - i turns the global position into an offset within this interval. The loop
            // moves on only when getItem returns null. For example, with intervals of 3 and 5
            // items and pos 4: the first interval gets offset 4, returns null and raises i to 3,
            // so the second interval gets offset 1.
            res = interval.getItem(pos - i);
            if (res != null) {
                break;
            }
            i += interval.getItemCount();
        }
        // Stays null when pos is at or beyond getSize, or when there are no intervals.
        return res;
    }

    /**
     * Checks the source maps, not the intervals, including groupspaces.
     */
    public final boolean isEmpty() {
        // Returns true only when all five maps are empty, even if intervals were built before the
        // maps were cleared.
        return this.counts.isEmpty() &&
               this.albums.isEmpty() &&
               this.playlists.isEmpty() &&
               this.shares.isEmpty() &&
               this.groupspaces.isEmpty();
    }

    @Override
    public String toString() {
        // Recomputes getSize on every call. Empty maps give "size 0".
        return "size " + getSize();
    }
}
