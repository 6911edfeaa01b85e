/*
 * Holds the settings for one page of the pager activity. onCreate builds one per page, and the
 * fragment adapter reads it to create the page's fragment and track whether the page has been
 * refreshed.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;

class GridListViewPager$FragmentParams {

    private final int columnLimit;

    private final int pageLimit;

    final String title;

    final String adapterType;

    final byte fragmentItemType;

    byte adapterViewMode = 1;

    /**
     * Starts as NOT_INITIALISED, so the adapter refreshes the page the first time it becomes
     * primary, even when selectedPosition already equals its index.
     */
    AbstractDataFragment.FragmentRefreshResult refreshResult = AbstractDataFragment.FragmentRefreshResult.NOT_INITIALISED;

    int optionsMenuResId = 0;

    final GridListViewPager owner;

    public GridListViewPager$FragmentParams(GridListViewPager owner, String title, String adapterType,
            byte fragmentItemType, byte adapterViewMode, int optionsMenuResId) {
        this.columnLimit = -1;
        this.pageLimit = -1;
        this.owner = owner;
        this.title = title;
        this.adapterType = adapterType;
        this.fragmentItemType = fragmentItemType;
        this.adapterViewMode = adapterViewMode;
        this.optionsMenuResId = optionsMenuResId;
    }
}
