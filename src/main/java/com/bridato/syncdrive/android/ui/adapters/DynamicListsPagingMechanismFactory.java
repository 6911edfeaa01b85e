package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.containers.DescriptionItem;

/**
 * Makes the paging mechanism of a list of local or remote items.
 */
public interface DynamicListsPagingMechanismFactory {
    /**
     * @param autoRefresh shows the loading dialog while the list is still empty
     * @param autoReload reloads and refreshes when a query answers with no result
     */
    DynamicListsPagingMechanism create(PagingActivity activity, PagingAdapter<DescriptionItem> adapter,
            ListQueryDto query, boolean autoRefresh, boolean autoReload);
}
