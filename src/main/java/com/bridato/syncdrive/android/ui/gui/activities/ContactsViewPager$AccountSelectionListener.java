/*
 * Reacts to a pick in the account selection dialog built by ContactsViewPager. The chosen position
 * selects an account key from the pager's accountsMap. Each list page that already exists is told
 * of the new account and redrawn, and the action bar shows that account's display name. The choice
 * is saved in the NAB preferences under "change_account_value", where loadAccounts and the next
 * dialog read it back.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog;
import com.bridato.syncdrive.android.ui.nab.util.ContactUtil;

class ContactsViewPager$AccountSelectionListener implements SelectionDialog.OnItemSelectionListener {

    final ContactsViewPager pager;

    ContactsViewPager$AccountSelectionListener(final ContactsViewPager contactsviewpager) {
        pager = contactsviewpager;
    }

    @Override
    public final void onItemSelected(int value) {
        // accountsMap is a TreeMap, so keySet and values iterate in the same sorted order that
        // filled the dialog; position 1 over keys {"a", "b"} gives "b".
        pager.currentAccount = pager.accountsMap.keySet().toArray(new String[pager.accountsMap.size()])[value];
        if (pager.currentAccount != null) {
            ContactUtil.isGroupReadOnly(pager.currentAccount);
        }
        // A page's fragment is null until the adapter has instantiated it, so pages not yet
        // created are skipped.
        if (pager.fragmentAdapter.getContactsFragment()!=null) {
            pager.fragmentAdapter.getContactsFragment().notifyAccountChanged(
                    pager.accountsMap.keySet().toArray(new String[pager.accountsMap.size()])[value]);
            pager.fragmentAdapter.getContactsFragment().mAdapter.setCurrentAccount(pager.currentAccount);
            pager.fragmentAdapter.getContactsFragment().mAdapter.notifyDataSetChanged();
        }
        if (pager.fragmentAdapter.getFavoritesFragment()!=null) {
            pager.fragmentAdapter.getFavoritesFragment().notifyAccountChanged(
                    pager.accountsMap.keySet().toArray(new String[pager.accountsMap.size()])[value]);
            pager.fragmentAdapter.getFavoritesFragment().mAdapter.setCurrentAccount(pager.currentAccount);
            pager.fragmentAdapter.getFavoritesFragment().mAdapter.notifyDataSetChanged();
        }
        if (pager.fragmentAdapter.getGroupsFragment()!=null) {
            pager.fragmentAdapter.getGroupsFragment().notifyAccountChanged(
                    pager.accountsMap.keySet().toArray(new String[pager.accountsMap.size()])[value]);
            pager.fragmentAdapter.getGroupsFragment().mAdapter.setCurrentAccount(pager.currentAccount);
            pager.fragmentAdapter.getGroupsFragment().mAdapter.notifyDataSetChanged();
        }
        // The title comes from values at the same index, so an account with an empty name shows
        // its placeholder display name.
        final String title = pager.accountsMap.values().toArray(new String[pager.accountsMap.size()])[value];
        pager.getSupportActionBar().setTitle(title);

        switch (value) {
            default:
                // An empty or null key is stored as the placeholder text R.string.ev, the same
                // default loadAccounts uses when nothing is saved.
                if(TextUtils.isEmpty(pager.currentAccount)){
                    pager.currentAccount = pager.getString(R.string.ev);
                }
                break;
            }
        SharedPreferences.Editor editor = pager.mNabUtil.getNabPreferences().edit();
        editor.putString("change_account_value", pager.currentAccount);
        editor.commit();
    }

    @Override
    public final void onSelectionCancelled() {
    }

}
