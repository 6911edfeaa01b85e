/*
 * Sorts items by title Z to A, ignoring case, by swapping the arguments; a null title compares as
 * the text "null", as in the ascending order.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.minonia.containers.DescriptionItem;
import java.util.Comparator;

/** Orders items by title, descending. */
public class ComparatorNameDesc implements Comparator<DescriptionItem> {

    @Override
    public int compare(DescriptionItem lhs, DescriptionItem rhs) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(rhs.getTitle()), String.valueOf(lhs.getTitle()));
    }
}
