package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.util.Log;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** This class handles Albums Merge of the Incoming data, and report back identifying changes in the dataset. */
public class AlbumsMerge extends Merge {
    static final String logTag = "Homescreen." + AlbumsMerge.class.getSimpleName();
    private final Map<TimeInterval, List<Album>> current;
    private final Map<TimeInterval, List<Album>> incoming;
    /**
     * Albums are matched by description only, so two albums with the same description are treated
     * as one entry.
     */
    final Comparator<Album> comparator = new Comparator<Album>() {

        public int compare(Album object1, Album object2) {
            return object1.getDescription().compareTo(object2.getDescription());
        }
    };

    public AlbumsMerge(Log log, Map<TimeInterval, List<Album>> sourceTimeBasedCounts,
            Map<TimeInterval, List<Album>> incomingTimeBasedCounts) {
        super(log);
        this.current = sourceTimeBasedCounts;
        this.incoming = incomingTimeBasedCounts;
    }

    /**
     * Merges incoming into current in place and returns true if current changed. Intervals found
     * only in current are kept as they are.
     */
    public final boolean mergeAlbums() {

        new StringBuilder().append(logTag).append(".current");
        new StringBuilder().append(logTag).append(".incoming");

        boolean localChanges = false;

        // An empty current takes every incoming interval and always reports a change, even when
        // incoming is empty too.
        if (current.isEmpty()) {
            current.putAll(incoming);
            // update the changes if there are some
            localChanges = true;
        } else {
            for (Map.Entry<TimeInterval, List<Album>> forEntry : incoming.entrySet()) {
                // element exist on current
                if (current.containsKey(forEntry.getKey())) {

                    // current Albums exist for the interval ...
                    new StringBuilder("current Albums found interval ").append(forEntry.getKey().toString());

                    // getting the lists ...
                    List<Album> forAlbumsList = forEntry.getValue();
                    List<Album> currentAlbumsList = current.get(forEntry.getKey());

                    // sorting the lists ...
                    java.util.Collections.sort(forAlbumsList, comparator);
                    // Both lists must be sorted with the same comparator, or the binary searches
                    // below miss albums that do exist.
                    java.util.Collections.sort(currentAlbumsList, comparator);

                    // Adding runs before pruning. Added albums come from the source list, so
                    // removeMissing keeps them. The single | makes sure both results are counted.
                    boolean appendReport = addOrUpdate(forAlbumsList, currentAlbumsList);
                    boolean pruneReport = removeMissing(forAlbumsList, currentAlbumsList);

                    localChanges |= (pruneReport | appendReport);
                } else {
                    // appending the interval to the current albums ...
                    new StringBuilder("current Albums adding interval ").append(forEntry.getKey().toString());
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
     * Removes every album whose description is not in sourceList, and sourceList must be sorted. i
     * advances only when nothing is removed, because a removal shifts the next element into slot
     * i.
     */
    private boolean removeMissing(List<Album> sourceList, List<Album> pruningList) {
        boolean result = false;

        int i = 0;

        // to the pruning list ...
        while (i < pruningList.size())
            if (java.util.Collections.binarySearch(sourceList, pruningList.get(i), comparator) < 0) {
                // album not exist on the source list - remove from the pruning list.
                pruningList.remove(i);
                result = true;
            } else {
                i++;
            }

        return result;
    }

    /**
     * For each source album, an unequal match is overwritten in place with copyFrom and a missing
     * album is inserted at its sorted position. Returns true if anything was updated or added.
     */
    private boolean addOrUpdate(List<Album> sourceList, List<Album> appendingList) {

        boolean result = false;
        Album foundAlbum;

        // merging all the elements ..
        for (Album forAlbum : sourceList) {

            int index = java.util.Collections.binarySearch(appendingList, forAlbum, comparator);
            foundAlbum = null;
            if (index >= 0) {
                foundAlbum = appendingList.get(index);
            }

            // the album exists, overwrite it if it differs ...
            if (foundAlbum != null) {
                // elements equal ?
                if (!foundAlbum.equals(forAlbum)) {
                    result = true;
                    foundAlbum.copyFrom(forAlbum);
                }
            } else {
                // missing Album on appending list
                result = true;
                appendingList.add(-(index + 1), forAlbum);
            }
        }
        new StringBuilder("append result is ").append(String.valueOf(result));

        return result;
    }
}
