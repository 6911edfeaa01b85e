/*
 * Adapts the groupspace adapter's item-click callback to the public links list. A tap is forwarded
 * to the fragment's onItemClick2 with the fragment's recycler view, the tapped item view and the
 * holder's adapter position.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupspaceCoverViewHolder;
import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupspacesAdapter;
import com.minonia.cloudsdk.api.IPDItem;

class CursorDataViewFragment$PublicLinksAdapter$CoverItemClickListener implements GroupspacesAdapter.OnItemClickListener {
    final CursorDataViewFragment.PublicLinksAdapter adapter;

    CursorDataViewFragment$PublicLinksAdapter$CoverItemClickListener(CursorDataViewFragment.PublicLinksAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(GroupspaceCoverViewHolder vh, IPDItem item) {
        // The IPDItem argument is ignored, so the fragment must resolve the tapped item from the
        // position alone.
        this.adapter.fragment.onItemClick2(this.adapter.fragment.recyclerView, vh.itemView, vh.getAdapterPosition());
    }

    @Override
    public final void onSelectionChanged() {
    }

    @Override
    public final boolean isLongClickEnabled() {
        return false;
    }
}
