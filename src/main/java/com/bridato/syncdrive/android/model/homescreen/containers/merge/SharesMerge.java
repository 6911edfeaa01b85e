package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.minonia.util.Log;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** This class handles Shares Merge of the Incoming data, and report back identifying changes in the dataset. */
public class SharesMerge extends Merge {

    /**
     * Shares are matched by share id only.
     */
    final Comparator<Share> comparator = new Comparator<Share>() {

        public int compare(Share object1, Share object2) {
            return object1.getShareId().compareTo(object2.getShareId());
        }
    };

    final Map<TimeInterval, List<Share>> current;
    final Map<TimeInterval, List<Share>> incoming;
    static final String logTag = "Homescreen." + SharesMerge.class.getSimpleName();

    public SharesMerge(Log logger, Map<TimeInterval, List<Share>> current, Map<TimeInterval, List<Share>> incoming) {
        super(logger);
        this.current = current;
        this.incoming = incoming;
    }

    /**
     * Merges incoming into current in place and returns true if current changed. Intervals found
     * only in current are kept as they are.
     */
    public final boolean mergeShares() {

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
            for (Map.Entry<TimeInterval, List<Share>> forEntry : incoming.entrySet()) {
                // element exist on current
                if (current.containsKey(forEntry.getKey())) {

                    // current Shares exist for the interval ...
                    new StringBuilder("current Shares found interval ").append(forEntry.getKey().toString());

                    // getting the lists ...
                    List<Share> forShareList = forEntry.getValue();
                    List<Share> currentShareList = current.get(forEntry.getKey());

                    // sorting the lists ...
                    java.util.Collections.sort(forShareList, comparator);
                    // Both lists must be sorted by share id, or the binary searches below miss
                    // shares that do exist.
                    java.util.Collections.sort(currentShareList, comparator);

                    // A share present on both sides is never updated. Missing shares are added
                    // first, then shares not in incoming are removed. The single | makes sure both
                    // results are counted.
                    boolean appendReport = addMissing(forShareList, currentShareList);
                    boolean pruneReport = removeMissing(forShareList, currentShareList);

                    localChanges |= (pruneReport | appendReport);
                } else {
                    // appending the interval to the current shares ...
                    new StringBuilder("current Shares adding interval ").append(forEntry.getKey().toString());
                    // The incoming list object is stored as is, so both maps now share it.
                    current.put(forEntry.getKey(), forEntry.getValue());
                    localChanges = true;
                }
            }
        }
        new StringBuilder().append(logTag).append(".current");
        return localChanges;
    }

    private boolean removeMissing(List<Share> sourceList, List<Share> pruningList) {
        boolean result = false;
        int index;
        int i = 0;

        // to the pruning list ...
        while (i < pruningList.size()) {
            index = java.util.Collections.binarySearch(sourceList, pruningList.get(i), comparator);
            // break remove skips the i++ and continue and falls through to the removal. A found
            // share advances i, while a removal leaves i in place, because the next element shifts
            // into slot i.
            remove: {
                if (index < 0) {
                    // share not exist on the source list - remove from the pruning list.
                    break remove;
                }
                // share exist.
                i++;
                continue;
            }
            // remove share
            pruningList.remove(i);
            result = true;
        }
        return result;
    }

    /**
     * Inserts each source share whose id is not in pruningList, in id order. Shares already there are left as
     * they are, even if their other fields differ.
     */
    private boolean addMissing(List<Share> sourceList, List<Share> pruningList) {

        boolean result = false;

        int index;
        for (Share forShare : sourceList) {
            Share foundShare = null;
            // The continue inside the block moves on to the next share, while break add falls
            // through to the insert.
            add: {

                index = java.util.Collections.binarySearch(pruningList, forShare, comparator);
                if (index >= 0) {
                    foundShare = pruningList.get(index);
                }
                if (foundShare == null) {
                    // missing share on pruning list
                    break add;
                }
                // we already have this share: nothing to do.
                continue;
            }
            result = true;
            pruningList.add(-index - 1, forShare);
        }
        new StringBuilder("append result is ").append(String.valueOf(result));

        return result;
    }
}
