/*
 * Holds the settings for one music tab: a title read from a string resource when it is built, the
 * adapter type string, a position value, an options menu resource id, an upload-view flag and the
 * last refresh result. The fragments adapter reads these when it creates each page and writes
 * refreshResult after refreshing it. toString returns the title.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;

public class MusicViewPager$FragmentParams {
    final String title;
    private final int position;
    final String adapterType;
    private final boolean enabled;
    private int optionsMenuResId;
    boolean showUploadView;
    final MusicViewPager pager;
    /**
     * Starts as NOT_INITIALISED, so the adapter refreshes this tab the first time it becomes the
     * primary page, even when currentPosition already equals its index.
     */
    AbstractDataFragment.FragmentRefreshResult refreshResult;

    public MusicViewPager$FragmentParams(MusicViewPager pager, int titleResID, String type, int position, int optionsMenuResId) {
        this.enabled = false;
        this.showUploadView = false;
        this.optionsMenuResId = -1;
        this.pager = pager;
        this.refreshResult = AbstractDataFragment.FragmentRefreshResult.NOT_INITIALISED;
        this.title = pager.getString(titleResID);
        this.adapterType = type;
        this.position = position;
        this.optionsMenuResId = optionsMenuResId;
    }

    public final void setShowUploadView(boolean isUploadView) {
        this.showUploadView = true;
    }

    public final String getAdapterType() {
        return this.adapterType;
    }

    public final int getPosition() {
        return this.position;
    }

    @Override
    public String toString() {
        return this.title;
    }

    public final int getOptionsMenuResId() {
        return this.optionsMenuResId;
    }
}
