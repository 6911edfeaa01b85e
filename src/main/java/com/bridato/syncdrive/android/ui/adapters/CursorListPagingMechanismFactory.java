package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;

/**
 * Makes the paging mechanism of a cursor paged list (shares and share resources).
 */
public interface CursorListPagingMechanismFactory<T extends AbstractCursorDescriptionItem> {
    /** @param autoLoad loads the first page at once and shows the loading dialog meanwhile */
    CursorListPagingMechanism<T> create(PagingActivity activity, PagingAdapter<T> adapter, ListQueryDto query, boolean autoLoad);
}
