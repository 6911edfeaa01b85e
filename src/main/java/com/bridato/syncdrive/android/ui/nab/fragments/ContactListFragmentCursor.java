package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.ContactCardActivity;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ContactsDescriptionItem;
import com.minonia.cloudshare.containers.GroupsDescriptionItem;
import com.minonia.containers.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The backed-up contacts, by name ("adapter_type" FAVORITES: the starred ones only). When picking
 * recipients ("select_recipients" / "add_contacts_share") rows are checked; otherwise a row opens
 * its contact card. Picking recipients, the page's Done hands the checked contacts back to the caller; adding to a
 * share, it puts them into the share's selection.
 */
public class ContactListFragmentCursor extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    static final String[] PROJECTION = {"_id", "guid", "display_name"};
    public AccountCursorAdapter mAdapter;
    @Inject
    ShareOptionsHelper mShareOptionsHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((InjectedApplication) activity.getApplication()).inject(this);
    }

    boolean isSelecting() {
        Bundle args = getArguments();
        return args != null && (args.getBoolean("select_recipients") || args.getBoolean("add_contacts_share"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int row = isSelecting() ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
        mAdapter = new AccountCursorAdapter(getActivity(), row, null, new String[] {"display_name"}, new int[] {android.R.id.text1}, 0);
        setListAdapter(mAdapter);
        getListView().setChoiceMode(isSelecting() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        setHasOptionsMenu(isSelecting());
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return item.getItemId() == R.id.menu_done && handBack(this, "share_recipient_ids", mShareOptionsHelper);
    }

    /** Shows the contacts of the given account only (all accounts when empty). */
    public void notifyAccountChanged(String account) {
        if (mAdapter != null) {
            mAdapter.setCurrentAccount(account);
        }
        refresh();
    }

    /** Reloads the list from the provider. */
    public void refresh() {
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    public boolean isContactSelected() {
        return isAdded() && getListView().getCheckedItemCount() > 0;
    }

    /**
     * Closes the screen with RESULT_OK, handing back under the extra the ids of the page's checked rows (column 1
     * of its cursor: a contact's guid, a group's wsgid). Adding to a share ("add_contacts_share"), the checked contacts
     * or groups go into the share's selection first, where the share screen reads them.
     */
    static boolean handBack(ListFragment page, String extra, ShareOptionsHelper share) {
        ArrayList<String> ids = new ArrayList<String>();
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        Cursor cursor = ((SimpleCursorAdapter) page.getListAdapter()).getCursor();
        android.util.SparseBooleanArray checked = page.getListView().getCheckedItemPositions();
        for (int i = 0; checked != null && cursor != null && i < checked.size(); i++) {
            if (checked.valueAt(i) && cursor.moveToPosition(checked.keyAt(i))) {
                ids.add(cursor.getString(1));
                items.add(shareItem(page, cursor));
            }
        }
        if (page.getArguments().getBoolean("add_contacts_share")) {
            share.setSelectedItems(items);
        }
        page.getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(extra, ids.toArray(new String[ids.size()])));
        page.getActivity().finish();
        return true;
    }

    /** The row as a shared item, known by its id (column 1) and named by column 2: a group, or a contact. */
    private static DescriptionItem shareItem(ListFragment page, Cursor cursor) {
        if (page instanceof GroupListFragmentCursor) {
            GroupsDescriptionItem group = new GroupsDescriptionItem();
            group.setGroupName(cursor.getString(2));
            group.setUri(cursor.getString(1));
            return group;
        }
        ContactsDescriptionItem contact = new ContactsDescriptionItem();
        contact.setContactGuid(cursor.getString(1));
        contact.setName(cursor.getString(2));
        contact.setUri(cursor.getString(1));
        return contact;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        if (!isSelecting() && cursor != null && cursor.moveToPosition(position)) {
            startActivity(new Intent(getActivity(), ContactCardActivity.class)
                    .putExtra(ContactCardActivity.EXTRA_GUID, cursor.getString(1)));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        boolean favorites = getArguments() != null && "FAVORITES".equals(getArguments().getString("adapter_type"));
        String account = mAdapter != null ? mAdapter.getCurrentAccount() : null;
        String selection = favorites ? "deleted=0 AND starred=1" : "deleted=0";
        boolean byAccount = account != null && account.length() > 0;
        return new CursorLoader(getActivity(), ContactsCloud.Contacts.CONTENT_URI, PROJECTION,
                byAccount ? selection + " AND account_name=?" : selection, byAccount ? new String[] {account} : null,
                "display_name COLLATE LOCALIZED asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    /** The list adapter, which remembers the account whose rows it shows. */
    public static class AccountCursorAdapter extends SimpleCursorAdapter {
        private String currentAccount;

        AccountCursorAdapter(android.content.Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        public void setCurrentAccount(String account) {
            currentAccount = account;
        }

        public String getCurrentAccount() {
            return currentAccount;
        }
    }
}
