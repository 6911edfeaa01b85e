package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.SearchManager;

/**
 * Search cancel listener that undoes setSearchActive(true) from onSearchRequested.
 */
class AllFilesActivity$1 implements SearchManager.OnCancelListener {
    final AllFilesActivity activity;

    AllFilesActivity$1(final AllFilesActivity activity) {
        super();
        this.activity = activity;
    }

    public void onCancel() {
        activity.mBaseActivityUtils.setSearchActive(false);
    }
}
