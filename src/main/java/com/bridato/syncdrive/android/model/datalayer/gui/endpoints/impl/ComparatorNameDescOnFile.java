/*
 * Sorts files by name Z to A, ignoring case, by swapping the arguments; only the name is compared,
 * never the folder.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import java.io.File;
import java.util.Comparator;

/** Orders files by name, descending. */
public class ComparatorNameDescOnFile implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        return rhs.getName().compareToIgnoreCase(lhs.getName());
    }
}
