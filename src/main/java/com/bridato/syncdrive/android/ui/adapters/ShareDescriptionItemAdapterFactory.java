package com.bridato.syncdrive.android.ui.adapters;

import android.widget.AbsListView;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

/**
 * Instances of this interface are responsible for creating instances of {@link CursorDescriptionItemAdapter}
 * limited to {@link ShareDescriptionItem}s.
 */
public interface ShareDescriptionItemAdapterFactory extends CursorDescriptionItemAdapterFactory<ShareDescriptionItem> {
    /**
     * Creates and returns a new instance of {@link CursorDescriptionItemAdapter}.
     *
     * @param pagingActivity
     *         The activity passed to the new adapter.
     * @param list
     *         The view passed to the new adapter.
     * @param dto
     *         The list query DTO.
     * @param viewType
     *         The view type passed to the new adapter.
     * @return Returns a new instance of {@link CursorDescriptionItemAdapter} with the given parameters.
     */
    CursorDescriptionItemAdapter<ShareDescriptionItem> createAdapter(final PagingActivity pagingActivity,
            final AbsListView list, final ListQueryDto dto, boolean isFramed, final int viewType);
}
