package com.bridato.syncdrive.android.ui.adapters;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;

/**
 * Told by CursorDescriptionItemAdapter when the selection view of a share row is clicked.
 */
public interface CursorDescriptionItemAdapter$OnShareClickListener<T extends AbstractCursorDescriptionItem> {

    void onShareClick(T item);
}
