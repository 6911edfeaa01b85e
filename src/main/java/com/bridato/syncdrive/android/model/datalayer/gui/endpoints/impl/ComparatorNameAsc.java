/*
 * Sorts items by title A to Z, ignoring case; String.valueOf turns a null title into the text
 * "null", which then sorts among the n's instead of failing.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.minonia.containers.DescriptionItem;
import java.util.Comparator;

/** Orders items by title, ascending. */
public class ComparatorNameAsc implements Comparator<DescriptionItem> {

    @Override
    public int compare(DescriptionItem lhs, DescriptionItem rhs) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(lhs.getTitle()), String.valueOf(rhs.getTitle()));
    }
}
