/*
 * Wraps the list adapter in a StatesRecyclerAdapterWrapper and fills the title and message views
 * of the empty and loading state rows from string resources. Both state layouts must contain
 * R.id.state_title and R.id.state_message; if either is missing, findViewById returns null and
 * setText throws.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.views.StatesRecyclerAdapterWrapper;

class CursorDataViewFragment$StatesAdapterWrapper extends StatesRecyclerAdapterWrapper  {
    final CursorDataViewFragment fragment;

    CursorDataViewFragment$StatesAdapterWrapper(CursorDataViewFragment fragment, RecyclerView.Adapter adapter, int loadingLayoutId, int emptyLayoutId, int errorLayoutId) {
        // only the empty state layout is passed on
        super(adapter, 0, emptyLayoutId, 0);
        this.fragment = fragment;
    }

    @Override
    protected final void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position argument is not used, so every empty-state row shows the same title and
        // message.
        TextView title = (TextView)holder.itemView.findViewById(R.id.state_title);
        title.setText(R.string.empty_state_title);
        TextView message = (TextView)holder.itemView.findViewById(R.id.state_message);
        message.setText(R.string.empty_state_message);
    }

    @Override
    protected final void onBindLoadingViewHolder(RecyclerView.ViewHolder holder) {
        TextView title = (TextView)holder.itemView.findViewById(R.id.state_title);
        title.setText(R.string.loading_state_title);
        TextView message = (TextView)holder.itemView.findViewById(R.id.state_message);
        message.setText(R.string.loading_state_message);
    }
}
