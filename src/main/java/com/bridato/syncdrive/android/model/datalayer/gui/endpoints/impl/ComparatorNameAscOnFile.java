/*
 * Sorts files by name A to Z, ignoring case, so "b.txt" and "B.txt" compare equal; the parent
 * folder plays no part.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import java.io.File;
import java.util.Comparator;

/** Orders files by name, ascending. */
public class ComparatorNameAscOnFile implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        return lhs.getName().compareToIgnoreCase(rhs.getName());
    }
}
