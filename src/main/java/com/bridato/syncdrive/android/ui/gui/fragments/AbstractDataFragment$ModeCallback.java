/*
 * Passes the support action-mode callbacks on to the owning AbstractDataFragment, reading and
 * writing its package-visible fields directly. Menu creation and clicks go to the fragment's
 * abstract hooks. Teardown unchecks the pending item and resets the selection.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.minonia.util.Log;

public final class AbstractDataFragment$ModeCallback implements ActionMode.Callback {
    final AbstractDataFragment fragment;

    protected AbstractDataFragment$ModeCallback(AbstractDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = fragment.getActivity().getMenuInflater();
        return fragment.createActionMenu(mode, menu, inflater);
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        fragment.onPrepareActionMode(mode, menu);
        // Known items are hidden only in quiet offline mode while offline mode is on.
        if (fragment.mOfflineModeManager.isQuietOfflineMode()) {
            FragmentMenuHelper mFragmentMenuHelper = fragment.mFragmentMenuHelper;
            FragmentMenuHelper.setKnownItemsHidden(menu, fragment.mOfflineModeManager.isOfflineMode());
        }
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        fragment.clearPendingItem();

        int position = fragment.selectedPosition;
        fragment.resetActionState();
        fragment.selectedPosition = -1;
        // A stale mode's teardown leaves a newer mode and the listener alone.
        if (mode == fragment.actionMode) {
            fragment.actionMode = null;
            if (fragment.statusListener != null) {
                fragment.statusListener.onLoadingChanged(false);
            }
        }
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The tag is the checked count set by updateActionModeTitle, so a click works with a count
        // above zero and no selected position.
        if (fragment.selectedPosition < 0
                && (!(mode.getTag() instanceof Integer)
                || ((Integer)mode.getTag()).intValue() <= 0)) {
            Log mLog = fragment.mLog;
        } else {
            fragment.onMenuItemClicked(item, fragment.selectedPosition);
        }
        return true;
    }
}
