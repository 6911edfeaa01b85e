/*
 * Keeps the recently played list and its empty-state message in step with the adapter's data. On
 * each change it shows the "no recently played songs" text for a missing or empty adapter;
 * otherwise it removes that text and restores the saved scroll position. It does nothing while the
 * fragment has no activity.
 */
package com.bridato.syncdrive.android.ui.musicplayer;

import android.database.DataSetObserver;

import com.bridato.syncdrive.android.ui.R;

class RecentlyPlayedSongsFragment$PlayNowAdapterDataSetObserver extends DataSetObserver {
    final RecentlyPlayedSongsFragment fragment;

    RecentlyPlayedSongsFragment$PlayNowAdapterDataSetObserver(RecentlyPlayedSongsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        if (this.fragment.getActivity() != null) {
            if (this.fragment.adapter == null || this.fragment.adapter.isEmpty()) {
                this.fragment.showEmptyView(this.fragment.getString(R.string.no_recently_played_songs));
                return;
            }
            this.fragment.hideEmptyView();
            this.fragment.restoreScrollPosition();
        }
    }
}
