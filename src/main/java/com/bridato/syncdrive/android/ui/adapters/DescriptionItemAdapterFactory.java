/*
 * Creates a DescriptionItemAdapter for a given paging activity, list view, query, loading-item
 * flag and page size; all other adapter dependencies come from the implementation.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.widget.AbsListView;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;

public interface DescriptionItemAdapterFactory {
    DescriptionItemAdapter createAdapter(PagingActivity activity, AbsListView view, ListQueryDto query, boolean addItem, int pageSize);
}
