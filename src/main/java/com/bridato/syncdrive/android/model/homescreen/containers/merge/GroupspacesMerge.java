/*
 * Provides case-insensitive comparators that order groupspace items and groupspaces by their
 * String.valueOf text; a null argument becomes the text "null" instead of throwing.
 */
package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.bridato.syncdrive.android.model.homescreen.containers.Groupspace;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;

import java.util.Comparator;

public class GroupspacesMerge extends Merge {

    static final String logTag = GroupspacesMerge.class.getSimpleName();

    protected GroupspacesMerge() {
        // Passes a null logger, so the inherited log field is null.
        super(null);
    }

    static class GroupspaceItemNameComparator implements Comparator<IPDGroupspaceItem> {

        @Override
        public int compare(IPDGroupspaceItem object1, IPDGroupspaceItem object2) {
            // Texts that differ only by case, such as "Work" and "work", compare as 0 and tie when
            // sorted.
            return String.valueOf(object1).compareToIgnoreCase(String.valueOf(object2));
        }
    }

    static class GroupspaceNameComparator implements Comparator<Groupspace> {

        @Override
        public int compare(Groupspace object1, Groupspace object2) {
            return String.valueOf(object1).compareToIgnoreCase(String.valueOf(object2));
        }
    }
}
