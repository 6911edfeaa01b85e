package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.minonia.containers.DescriptionItem;
import java.util.Comparator;

/** Orders items by creation date, oldest first. */
public class ComparatorDateAsc implements Comparator<DescriptionItem> {

    @Override
    public int compare(DescriptionItem lhs, DescriptionItem rhs) {
        return Long.compare(time(lhs), time(rhs));
    }

    /** The creation time; items without a date come first. */
    static long time(DescriptionItem item) {
        return item.getCreationDate() == null ? 0L : item.getCreationDate().getTime();
    }
}
