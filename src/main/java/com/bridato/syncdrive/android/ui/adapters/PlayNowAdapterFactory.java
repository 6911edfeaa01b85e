/*
 * Declares the single call that builds a PlayNowAdapter from the paging host activity and a
 * ProgressNotification that is passed to the adapter.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ProgressNotification;

/**
 * Makes the adapter of the play-now queue.
 */
public interface PlayNowAdapterFactory {
    PlayNowAdapter createAdapter(PagingActivity activity, ProgressNotification progressNotification);
}
