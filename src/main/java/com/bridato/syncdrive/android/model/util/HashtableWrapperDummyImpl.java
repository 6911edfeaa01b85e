/*
 * A HashtableWrapper with no memory of uploads: inserts fail, lookups miss and filtering keeps
 * every item.
 */
package com.bridato.syncdrive.android.model.util;

import com.minonia.containers.DescriptionItem;

import java.util.List;

import javax.inject.Inject;

/** For the stand-alone content transfer build, which keeps no upload history: nothing counts as uploaded. */
public class HashtableWrapperDummyImpl implements HashtableWrapper {

    @Inject
    public HashtableWrapperDummyImpl() {
    }

    @Override
    public boolean insertItem(DescriptionItem item) {
        return false;
    }

    @Override
    public boolean containsItem(DescriptionItem item) {
        return false;
    }

    @Override
    public long insertFile(String filePath) {
        // -1 matches the interface's value for a file that was not stored.
        return -1;
    }

    @Override
    public List<DescriptionItem> filterUploaded(List<DescriptionItem> items) {
        // Returns the same list object and never null, since setCancelled records nothing.
        return items;
    }

    @Override
    public void setCancelled(boolean cancelled) {
    }

    @Override
    public void close() {
    }
}
