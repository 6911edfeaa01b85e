package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.minonia.containers.DescriptionItem;
import java.util.Comparator;

/** Orders items by file extension, ignoring case; items without one come first. */
public class ExtensionComparator<T extends DescriptionItem> implements Comparator<T> {

    @Override
    public int compare(T lhs, T rhs) {
        String left = lhs.getExtension() == null ? "" : lhs.getExtension();
        String right = rhs.getExtension() == null ? "" : rhs.getExtension();
        return left.compareToIgnoreCase(right);
    }
}
