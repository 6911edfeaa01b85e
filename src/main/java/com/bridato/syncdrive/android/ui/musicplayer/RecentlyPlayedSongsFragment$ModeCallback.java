/*
 * Connects the support action mode for the recently played list to its fragment, reading and
 * writing the fragment's package fields directly. Creation inflates the fragment's context menu,
 * and each prepare pass sets item visibility from the current selection. A clicked action item is
 * forwarded with the fragment's selectedPosition, and the mode is then finished. Destroying the
 * mode resets the fragment's selection state so the next long click can start a new mode.
 */
package com.bridato.syncdrive.android.ui.musicplayer;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.List;

public final class RecentlyPlayedSongsFragment$ModeCallback implements ActionMode.Callback {
    final RecentlyPlayedSongsFragment fragment;

    protected RecentlyPlayedSongsFragment$ModeCallback(RecentlyPlayedSongsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The inflater is taken from the host activity, so this needs the fragment to be attached
        // when the mode is created.
        MenuInflater inflator = this.fragment.getActivity().getMenuInflater();
        return this.fragment.onCreateActionMode(mode, menu, inflator);
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Share is made visible first and is hidden below only when the first selected song fails
        // isItemAllowed. With no adapter or an empty selection it stays visible.
        this.fragment.mFragmentMenuHelper.showMenuItem(menu, R.id.context_share);
        if (this.fragment.adapter != null) {
            List<DescriptionItem> selectedItems = this.fragment.adapter.getSelectedItems();
            if (selectedItems != null && !selectedItems.isEmpty()) {
                MenuItem fav = menu.findItem(R.id.context_add_favorite);
                if (fav != null) {
                    // The favourite state is read from the first selected item only. If the first
                    // song is a favourite and the second is not, only "remove favourite" shows,
                    // and the resulting action still gets every selected song. Every selected item
                    // must be a PlayNowDescriptionItem or the cast throws.
                    fav.setVisible(!((PlayNowDescriptionItem) selectedItems.get(0)).getSongDescriptionItem().isFavorite());
                }
                MenuItem notFav = menu.findItem(R.id.context_remove_favorite);
                if (notFav != null) {
                    notFav.setVisible(((PlayNowDescriptionItem) selectedItems.get(0)).getSongDescriptionItem().isFavorite());
                }
                if (!this.fragment.mFragmentMenuHelper.isItemAllowed(((PlayNowDescriptionItem) selectedItems.get(0)).getSongDescriptionItem())) {
                    MenuItem item = menu.findItem(R.id.context_share);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
                this.fragment.mFragmentMenuHelper.updateOfflineAccessItems(menu, selectedItems);
                FragmentMenuHelper fragmentMenuHelper = this.fragment.mFragmentMenuHelper;
                if (selectedItems != null) {
                    // Play, enqueue and details act on a single row, so they are disabled for two
                    // or more selected items and enabled again when exactly one is left. The
                    // fragment invalidates the mode after each toggle, which reruns this method.
                    if (selectedItems.size() > 1) {
                        fragmentMenuHelper.disableMenuItem(menu, R.id.context_enqueue);
                        fragmentMenuHelper.disableMenuItem(menu, R.id.context_play);
                        fragmentMenuHelper.disableMenuItem(menu, R.id.context_details);
                    } else if (selectedItems.size() == 1) {
                        fragmentMenuHelper.enableMenuItem(menu, R.id.context_details);
                        fragmentMenuHelper.enableMenuItem(menu, R.id.context_enqueue);
                        fragmentMenuHelper.enableMenuItem(menu, R.id.context_play);
                    }
                }
            }
            // In quiet offline mode the helper's known items are hidden or shown according to
            // isOfflineMode, whatever the selection. This runs whenever an adapter exists.
            if (this.fragment.mOfflineModeManager.isQuietOfflineMode()) {
                FragmentMenuHelper.setKnownItemsHidden(menu, this.fragment.mOfflineModeManager.isOfflineMode());
            }
        }
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Unchecks the tracked item and, if the adapter is still in selection mode, leaves that
        // mode, which also refreshes the list. It then resets selectedPosition and selectionMode
        // so a later long click is not ignored.
        this.fragment.clearSelection();
        if (this.fragment.adapter != null && this.fragment.adapter.isEnabled()) {
            this.fragment.setSelectionMode(false);
        }
        this.fragment.selectedPosition = -1;
        this.fragment.selectionMode = false;
        // Only the fragment's current mode clears actionMode and reports loading false. Destroying
        // any other mode leaves both untouched.
        if (mode == this.fragment.actionMode) {
            this.fragment.actionMode = null;
            if (this.fragment.fragmentStatusListener != null) {
                this.fragment.fragmentStatusListener.onLoadingChanged(false);
            }
        }
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // At -1 there is no target row, so no action runs. The mode is still finished below, so
        // every action item click ends the selection.
        if (this.fragment.selectedPosition >= 0) {
            this.fragment.onActionItemSelected(item, this.fragment.selectedPosition);
        } else {
            Log log = this.fragment.mLog;
        }
        mode.finish();
        return true;
    }
}
