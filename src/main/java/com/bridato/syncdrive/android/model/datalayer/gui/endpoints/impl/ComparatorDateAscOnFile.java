package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import java.io.File;
import java.util.Comparator;

/** Orders files by last modification, oldest first. */
public class ComparatorDateAscOnFile implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        return Long.compare(lhs.lastModified(), rhs.lastModified());
    }
}
