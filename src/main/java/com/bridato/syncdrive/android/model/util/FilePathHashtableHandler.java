package com.bridato.syncdrive.android.model.util;

import com.minonia.containers.DescriptionItem;

import java.util.List;

/** Remembers local files waiting for upload, by a hash of their path and a hash type. */
public interface FilePathHashtableHandler {

    /** The row id, or -1 when not stored. */
    long addPendingItem(DescriptionItem item, int hashType);

    boolean hasPendingItem(DescriptionItem item);

    /** How many were stored. */
    int addPendingItems(List<DescriptionItem> items, int hashType);

    boolean removePendingItem(DescriptionItem item);

    /** How many were removed. */
    int removePendingItems(List<DescriptionItem> items);

    int countPendingItems(int hashType);

    void clearPendingItems();
}
