/*
 * Declares one generic creation call that takes the paging host, the list view to serve, the
 * query, and the isFramed and viewType display options. ShareResourceDescriptionItemAdapterFactory
 * fixes T to ShareResourceDescriptionItem.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.widget.AbsListView;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;

/**
 * Makes list adapters over cursor paged items of type T.
 */
public interface CursorDescriptionItemAdapterFactory<T extends AbstractCursorDescriptionItem> {
    CursorDescriptionItemAdapter<T> createAdapter(PagingActivity pagingActivity, AbsListView list, ListQueryDto dto,
            boolean isFramed, int viewType);
}
