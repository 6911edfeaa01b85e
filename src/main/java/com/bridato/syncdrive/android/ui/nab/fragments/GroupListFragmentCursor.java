/*
 * Loads the groups table through a CursorLoader, sorted by title and optionally narrowed to one
 * account, into a list whose mode follows the arguments. When selecting, the list allows multiple
 * checks, and Done passes the page to ContactListFragmentCursor.handBack under
 * "share_group_recipient_ids". Otherwise a click opens GroupsContactsListActivity for that group.
 * The account filter lives in the adapter, so notifyAccountChanged sets it there before restarting
 * the loader.
 */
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
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;

import javax.inject.Inject;

/**
 * The contact groups of the backup. When picking recipients groups are checked, and the page's Done
 * hands them back to the caller (adding to a share, into the share's selection); otherwise a group opens
 * the list of its contacts.
 */
public class GroupListFragmentCursor extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Column order matters: handBack and onListItemClick read column 1 as the group id and column
     * 2 as its name.
     */
    static final String[] PROJECTION = {"_id", "wsgid", "title"};
    /**
     * Reused only for the account it remembers; onCreateLoader reads the filter from it.
     */
    public ContactListFragmentCursor.AccountCursorAdapter mAdapter;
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
        mAdapter = new ContactListFragmentCursor.AccountCursorAdapter(getActivity(), row, null, new String[] {"title"}, new int[] {android.R.id.text1}, 0);
        setListAdapter(mAdapter);
        getListView().setChoiceMode(isSelecting() ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        setHasOptionsMenu(isSelecting());
        // Loader id 0; initLoader reattaches to an existing loader after recreation instead of
        // querying again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.groups_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item returns false and is left to other handlers; handBack returns true after
        // finishing the activity.
        return item.getItemId() == R.id.menu_done && ContactListFragmentCursor.handBack(this, "share_group_recipient_ids", mShareOptionsHelper);
    }

    /** Shows the groups of the given account only (all accounts when empty). */
    public void notifyAccountChanged(String account) {
        // Before onActivityCreated there is no adapter, so the account is dropped and the next
        // load shows every account.
        if (mAdapter != null) {
            mAdapter.setCurrentAccount(account);
        }
        refresh();
    }

    public void refresh() {
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    public boolean isGroupSelected() {
        // Outside selecting mode the list allows no checks, so this stays false.
        return isAdded() && getListView().getCheckedItemCount() > 0;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        // While selecting, a click only toggles the row's check.
        if (!isSelecting() && cursor != null && cursor.moveToPosition(position)) {
            // The title column is passed both as group_name and as title.
            startActivity(new Intent(getActivity(), GroupsContactsListActivity.class)
                    .putExtra("group_guid", cursor.getString(1))
                    .putExtra("group_name", cursor.getString(2))
                    .putExtra("title", cursor.getString(2))
                    .putExtra("monitor_group_screen", "groups"));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String account = mAdapter != null ? mAdapter.getCurrentAccount() : null;
        // A null or empty account means no filter, so all groups load; for example, "work" gives
        // the selection account_name=? with args ["work"].
        boolean byAccount = account != null && account.length() > 0;
        return new CursorLoader(getActivity(), ContactsCloud.Groups.CONTENT_URI, PROJECTION, byAccount ? "account_name=?" : null,
                byAccount ? new String[] {account} : null, "title COLLATE LOCALIZED asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open, since the loader closes the cursors it delivered.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mAdapter.swapCursor(null);
    }
}
