/*
 * Sorts items newest first by swapping the arguments given to the ascending comparator's time
 * helper, so undated items, counted as time zero, sort last.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.minonia.containers.DescriptionItem;
import java.util.Comparator;

/** Orders items by creation date, newest first. */
public class ComparatorDateDesc implements Comparator<DescriptionItem> {

    @Override
    public int compare(DescriptionItem lhs, DescriptionItem rhs) {
        return Long.compare(ComparatorDateAsc.time(rhs), ComparatorDateAsc.time(lhs));
    }

}
