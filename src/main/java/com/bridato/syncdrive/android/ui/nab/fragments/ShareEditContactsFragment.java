/*
 * Builds a list of a share's contacts from the fragment arguments, filling one mixed list that the
 * adapter and both click handlers share. A serialized group in the arguments takes priority and
 * supplies ContactData entries. Otherwise the contacts provider is queried by share uid and each
 * row becomes a ContactsDescriptionItem. A tap resolves the entry's guid and opens its contact
 * card; a long press only toggles selection in the adapter.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.nab.ContactCardActivity;
import com.bridato.syncdrive.android.ui.nab.adapters.ShareEditContactFragmentAdapter;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ContactsDescriptionItem;
import com.minonia.containers.contacts.ContactData;
import com.minonia.containers.contacts.GroupData;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The contacts of a share: those of the group passed as "group_contacts", else the shared
 * contacts stored for "share_uid". A row opens its contact card; a long press marks it.
 */
public class ShareEditContactsFragment extends AbstractBaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    @Inject
    Converter mConverter;
    /**
     * Holds ContactData or ContactsDescriptionItem objects, depending on which source filled it,
     * and onItemClick tells them apart by type. Positions match the list rows because the adapter
     * is given this same list.
     */
    private final List<Object> mContacts = new ArrayList<Object>();
    private ShareEditContactFragmentAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // Runs before the adapter is built, so the adapter starts with a complete list; clearing
        // first drops entries from an earlier view.
        loadContacts();
        mAdapter = new ShareEditContactFragmentAdapter(getActivity(), R.layout.ap, mContacts, mConverter);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        return list;
    }

    private void loadContacts() {
        mContacts.clear();
        Bundle args = getArguments();
        GroupData group = args != null ? (GroupData) args.getSerializable("group_contacts") : null;
        // When a group is present the share uid is never consulted, so the group source wins.
        if (group != null) {
            mContacts.addAll(group.getContactDataList());
            return;
        }
        String shareUid = args != null ? args.getString("share_uid") : null;
        // With neither argument the list stays empty and the screen shows no rows.
        if (shareUid == null) {
            return;
        }
        // The projection order fixes the indexes read below: 0 guid, 1 name, 2 wsgid, 3 photo uri,
        // 4 starred. Rows come back sorted by display name using the localized collation.
        Cursor cursor = getActivity().getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI,
                new String[] {"guid", "display_name", "wsgid", "photo_uri", "starred"}, "share_uid=?", new String[] {shareUid},
                "display_name COLLATE LOCALIZED asc");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ContactsDescriptionItem item = new ContactsDescriptionItem();
                    item.setContactGuid(cursor.getString(0));
                    item.setName(cursor.getString(1));
                    item.setWsgId(cursor.getString(2));
                    item.setPictureUri(cursor.getString(3));
                    item.setIsFavorite(cursor.getInt(4));
                    mContacts.add(item);
                }
            } finally {
                // Closed in finally so the cursor is released even if a getter throws partway
                // through the loop.
                cursor.close();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = mContacts.get(position);
        // Any entry that is not a ContactsDescriptionItem is cast to ContactData, the only other
        // kind loadContacts adds.
        String guid = item instanceof ContactsDescriptionItem ? ((ContactsDescriptionItem) item).getContactGuid()
                : ((ContactData) item).getGuid();
        // An entry without a guid opens nothing.
        if (guid != null) {
            startActivity(new Intent(getActivity(), ContactCardActivity.class).putExtra(ContactCardActivity.EXTRA_GUID, guid));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.toggleSelection(position);
        return true;
    }
}
