package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;

/**
 * Makes the adapter that lists the albums of one item type.
 */
public interface AlbumsListAdapterFactory {
    AlbumsListAdapter create(PagingActivity pagingActivity, String queryType);
}
