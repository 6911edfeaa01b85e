package com.bridato.syncdrive.android.ui.gui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.adapters.CursorDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.adapters.RecycleCursorDescriptionAdapter;
import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupspaceCoverViewHolder;
import com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl;
import com.minonia.cloudshare.containers.AbstractCursorDescriptionItem;
import com.minonia.cloudshare.containers.ShareDescriptionItem;

/**
 * Recycler adapter that shows share items as groupspace covers. It reads rows from the cursor item
 * adapter and keeps both adapters in step.
 */
class CursorDataViewFragment$PublicLinksAdapter extends RecycleCursorDescriptionAdapter {
    private final CursorDescriptionItemAdapter itemAdapter2;
    final CursorDataViewFragment fragment;

    public CursorDataViewFragment$PublicLinksAdapter(CursorDataViewFragment cursorDataViewFragment, CursorDescriptionItemAdapter adapter2) {
        super(cursorDataViewFragment.recyclerView, adapter2, cursorDataViewFragment);
        this.fragment = cursorDataViewFragment;
        this.itemAdapter2 = adapter2;
        // Without this observer, changes in the item adapter would not reach the recycler view.
        adapter2.registerDataSetObserver(new CursorDataViewFragment$PublicLinksAdapter$1(this, cursorDataViewFragment));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return GroupspaceCoverViewHolder.create(this.fragment.getContext(), this.fragment.mLog, parent, this.fragment.multiSelector).setOnItemClickListener(new CursorDataViewFragment$PublicLinksAdapter$2(this));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupspaceCoverViewHolder groupspaceHolder = (GroupspaceCoverViewHolder) holder;
        AbstractCursorDescriptionItem item = (AbstractCursorDescriptionItem) this.itemAdapter.getItemAt(position);
        ShareVisitorImpl visitor = (ShareVisitorImpl) this.itemAdapter2.shareVisitor;
        // Rows that are not a ShareDescriptionItem are left unbound.
        if (item instanceof ShareDescriptionItem) {
            ShareDescriptionItem shareItem = (ShareDescriptionItem) item;
            visitor.bindGroupspaceCover(shareItem, groupspaceHolder);
            groupspaceHolder.setActionClickListener(new CursorDataViewFragment$PublicLinksAdapter$3(this, shareItem));
            // Binding a row marks its share as viewed, so a share counts as seen once its row is
            // shown.
            this.fragment.markShareViewed((ShareDescriptionItem) item, true);
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
        // Both adapters are notified, so the cursor adapter and the recycler view stay consistent.
        this.itemAdapter2.notifyDataSetChanged();
    }
}
