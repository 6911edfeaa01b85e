/*
 * Moves the latest playback progress from the fragment's onProgress callback to the UI thread.
 * update() stores the item, position and duration, and the fragment then posts this same instance
 * with runOnUiThread, where run() applies the values to the adapter. A pending header redraw is
 * kept until run() consumes it. If the playing row is off screen, only the counts are stored in
 * the adapter.
 */
package com.bridato.syncdrive.android.ui.musicplayer;

import android.view.View;

import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.minonia.util.Log;

class RecentlyPlayedSongsFragment$PlayerProgressRunnable implements Runnable {
    final RecentlyPlayedSongsFragment fragment;
    private PlayNowDescriptionItem item;
    private int position;
    private int duration;
    private volatile boolean headerChanged;

    RecentlyPlayedSongsFragment$PlayerProgressRunnable(RecentlyPlayedSongsFragment recentlyPlayedSongsFragment) {
        this.fragment = recentlyPlayedSongsFragment;
    }

    public final void update(PlayNowDescriptionItem pnd, int position, int duration, boolean headerChanged) {
        this.item = pnd;
        this.position = position;
        this.duration = duration;
        // Once set, headerChanged stays true until run() clears it. For example, update(A, ...,
        // true) followed by update(A, ..., false) before run() executes still redraws the header.
        if (!this.headerChanged || headerChanged) {
            this.headerChanged = headerChanged;
        }
    }

    @Override
    public void run() {
        if (this.fragment.adapter != null) {
            Log log;
            if (this.headerChanged) {
                // A header redraw passes a null row view, so the adapter updates the header
                // without a specific child.
                this.fragment.adapter.updateHeader(null, this.item, this.position, this.duration);
                if (this.item != null) {
                    log = this.fragment.mLog;
                    Object[] objArr = new Object[1];
                    objArr[0] = this.item.getSongDescriptionItem().getTitle();
                } else {
                    log = this.fragment.mLog;
                }
                this.headerChanged = false;
            } else if (this.fragment.listView != null && this.item != null) {
                int songPosition = this.fragment.adapter.positionOf(this.item);
                int firstVisiblePosition = this.fragment.listView.getFirstVisiblePosition();
                int lastVisiblePosition = this.fragment.listView.getLastVisiblePosition();
                // The child index is relative to the first visible row: a song at 12 with row 10
                // first visible is child 2. Rows outside the visible range only get their counts
                // stored.
                if (songPosition < firstVisiblePosition || songPosition > lastVisiblePosition) {
                    this.fragment.adapter.setHeaderCounts(this.item, this.position, this.duration);
                    return;
                }
                View child = this.fragment.listView.getChildAt(songPosition - firstVisiblePosition);
                if (child != null) {
                    this.fragment.adapter.updateHeader(child, this.item, this.position, this.duration);
                }
            }
        }
    }
}
