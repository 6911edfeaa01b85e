/*
 * A FilePathHashtableHandler that stores nothing: every add, remove and lookup reports that no
 * item is pending, so callers see an empty store.
 */
package com.bridato.syncdrive.android.model.util;

import com.minonia.containers.DescriptionItem;

import java.util.List;

import javax.inject.Inject;

/** For the stand-alone content transfer build, which keeps no pending uploads. */
public class FilePathHashtableHandlerDummyImpl implements FilePathHashtableHandler {

    @Inject
    public FilePathHashtableHandlerDummyImpl() {
    }

    @Override
    public long addPendingItem(DescriptionItem item, int hashType) {
        // -1 is the interface's value for an item that was not stored.
        return -1;
    }

    @Override
    public boolean hasPendingItem(DescriptionItem item) {
        return false;
    }

    @Override
    public int addPendingItems(List<DescriptionItem> items, int hashType) {
        return 0;
    }

    @Override
    public boolean removePendingItem(DescriptionItem item) {
        return false;
    }

    @Override
    public int removePendingItems(List<DescriptionItem> items) {
        return 0;
    }

    @Override
    public int countPendingItems(int hashType) {
        // Always zero whatever the hash type, which matches the empty store.
        return 0;
    }

    @Override
    public void clearPendingItems() {
    }
}
