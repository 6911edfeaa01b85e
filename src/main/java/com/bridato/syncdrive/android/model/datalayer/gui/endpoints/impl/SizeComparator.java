/*
 * Sorts items by size, smallest first; Long.compare returns only the sign, so sizes far apart
 * cannot overflow as a difference cast to int could.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.minonia.containers.DescriptionItem;
import java.util.Comparator;

/** Orders items by size, smallest first. */
public class SizeComparator<T extends DescriptionItem> implements Comparator<T> {

    @Override
    public int compare(T lhs, T rhs) {
        return Long.compare(lhs.getSize(), rhs.getSize());
    }
}
