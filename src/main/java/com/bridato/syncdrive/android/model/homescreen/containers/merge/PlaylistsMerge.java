package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.util.Log;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** This class handles Playlists Merge of the Incoming data, and report back identifying changes in the dataset. */
public class PlaylistsMerge extends Merge {
    static final String logTag = "Homescreen." + PlaylistsMerge.class.getSimpleName();
    private final Map<TimeInterval, List<Playlist>> current;
    private final Map<TimeInterval, List<Playlist>> incoming;
    /**
     * Playlists are matched by description only, so two playlists with the same description are
     * treated as one entry.
     */
    final Comparator<Playlist> comparator = new Comparator<Playlist>() {

        public int compare(Playlist object1, Playlist object2) {
            return object1.getDescription().compareTo(object2.getDescription());
        }
    };

    public PlaylistsMerge(Log log, Map<TimeInterval, List<Playlist>> sourceTimeBasedCounts,
            Map<TimeInterval, List<Playlist>> incomingTimeBasedCounts) {
        super(log);
        this.current = sourceTimeBasedCounts;
        this.incoming = incomingTimeBasedCounts;

    }

    /**
     * Merges incoming into current in place and returns true if current changed. Intervals found
     * only in current are kept as they are.
     */
    public final boolean mergePlaylists() {

        new StringBuilder().append(logTag).append(".current");
        new StringBuilder().append(logTag).append(".incoming");

        boolean localChanges = false;

        // An empty current takes every incoming interval and always reports a change, even when
        // incoming is empty too.
        if (current.isEmpty()) {
            // copy complete sets:
            current.putAll(incoming);
            // update the changes if there are some
            localChanges = true;
        } else {
            for (Map.Entry<TimeInterval, List<Playlist>> forEntry : incoming.entrySet()) {
                // element exist on current
                if (current.containsKey(forEntry.getKey())) {

                    // current Playlists exist for the interval ...
                    new StringBuilder("current Playlists found interval ").append(forEntry.getKey().toString());

                    // getting the lists ...
                    List<Playlist> forPlaylistList = forEntry.getValue();
                    List<Playlist> currentPlaylistList = current.get(forEntry.getKey());

                    // sorting the lists ...
                    java.util.Collections.sort(forPlaylistList, comparator);
                    // Both lists must be sorted with the same comparator, or the binary searches
                    // below miss playlists that do exist.
                    java.util.Collections.sort(currentPlaylistList, comparator);

                    // Adding runs before pruning. Added playlists come from the source list, so
                    // removeMissing keeps them. The single | makes sure both results are counted.
                    boolean appendReport = addOrUpdate(forPlaylistList, currentPlaylistList);
                    boolean pruneReport = removeMissing(forPlaylistList, currentPlaylistList);

                    localChanges |= (pruneReport | appendReport);
                } else {
                    // appending the interval to the current playlists ...
                    new StringBuilder("current Playlists adding interval ").append(forEntry.getKey().toString());
                    // The incoming list object is stored as is, so both maps now share it.
                    current.put(forEntry.getKey(), forEntry.getValue());
                    localChanges = true;
                }
            }
        }
        new StringBuilder().append(logTag).append(".current");
        return localChanges;
    }

    /**
     * Removes every playlist whose description is not in sourceList, and sourceList must be
     * sorted.
     */
    private boolean removeMissing(List<Playlist> sourceList, List<Playlist> pruningList) {
        boolean result = false;
        int index;
        int i = 0;

        // to the pruning list ...
        while (i < pruningList.size()) {

            index = java.util.Collections.binarySearch(sourceList, pruningList.get(i), comparator);
            // break remove skips the i++ and continue and falls through to the removal. A found
            // playlist advances i, while a removal leaves i in place, because the next element
            // shifts into slot i.
            remove: {
                if (index < 0) {
                    // playlist not exist on the source list - remove from the pruning list.
                    break remove;
                }
                // playlist exist.
                i++;
                continue;
            }
            // remove playlist
            pruningList.remove(i);
            result = true;
        }
        return result;
    }

    /**
     * For each source playlist, an unequal match is overwritten in place with copyFrom and a
     * missing playlist is inserted at its sorted position. Returns true if anything was updated or added.
     */
    private boolean addOrUpdate(List<Playlist> sourceList, List<Playlist> appendingList) {

        boolean result = false;

        for (Playlist forPlaylist : sourceList) {
            Playlist foundPlaylist = null;

            int index = java.util.Collections.binarySearch(appendingList, forPlaylist, comparator);
            if (index >= 0) {
                foundPlaylist = appendingList.get(index);
            }

            // the playlist exists, overwrite it if it differs ...
            if (foundPlaylist != null) {
                // elements equal ?
                if (!foundPlaylist.equals(forPlaylist)) {
                    result = true;
                    foundPlaylist.copyFrom(forPlaylist);
                }
            } else {
                // missing playlist on appending list
                result = true;
                appendingList.add(-(index + 1), forPlaylist);
            }
        }
        new StringBuilder("append result is ").append(String.valueOf(result));

        return result;
    }
}
