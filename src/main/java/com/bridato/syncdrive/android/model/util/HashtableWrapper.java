package com.bridato.syncdrive.android.model.util;

import com.minonia.containers.DescriptionItem;

import java.util.List;

/** Remembers which local files were uploaded, by a hash of path and size. */
public interface HashtableWrapper {

    boolean insertItem(DescriptionItem item);

    boolean containsItem(DescriptionItem item);

    /** The row id, or -1 when the file is missing or already stored. */
    long insertFile(String filePath);

    /** The items not uploaded yet, in input order; null when cancelled. */
    List<DescriptionItem> filterUploaded(List<DescriptionItem> items);

    void setCancelled(boolean cancelled);

    /** Forgets every stored hash. */
    void close();
}
