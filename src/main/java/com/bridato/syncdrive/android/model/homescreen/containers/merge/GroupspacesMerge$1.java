package com.bridato.syncdrive.android.model.homescreen.containers.merge;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;

import java.util.Comparator;

class GroupspacesMerge$1 implements Comparator<IPDGroupspaceItem> {

    @Override
    public int compare(IPDGroupspaceItem object1, IPDGroupspaceItem object2) {
        // Orders items by their string form, ignoring case. A null item compares as the text
        // "null".
        return String.valueOf(object1).compareToIgnoreCase(String.valueOf(object2));
    }
}
