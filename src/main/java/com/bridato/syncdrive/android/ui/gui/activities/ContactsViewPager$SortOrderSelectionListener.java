package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;

/**
 * Stores the sort order picked in the sort dialog ("sort_value", item id 0 or 1) and reloads the
 * shown page with it.
 */
class ContactsViewPager$SortOrderSelectionListener implements SelectionDialog.OnItemSelectionListener {

    final ContactsViewPager pager;

    ContactsViewPager$SortOrderSelectionListener(final ContactsViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onItemSelected(int value) {
        pager.mNabUtil.getNabPreferences().edit().putInt("sort_value", value).commit();
        pager.fragmentAdapter.refreshCurrentFragment();
    }

    @Override
    public final void onSelectionCancelled() {
    }
}
