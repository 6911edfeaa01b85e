/*
 * Lists the groups of a share by querying the groups provider with the share uid from the
 * arguments. Each displayed group is paired with its id in a parallel list. A tap reads both lists
 * at the same position and starts the group contacts screen, marked as coming from a share; a long
 * press toggles selection in the adapter.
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
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.nab.adapters.ShareEditGroupFragmentAdapter;
import com.minonia.cloudshare.containers.GroupsDescriptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact groups of a share ("share_uid"), each with its number of contacts. A group opens
 * the list of its contacts; a long press marks it.
 */
public class ShareEditGroupsFragment extends AbstractBaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private final List<GroupsDescriptionItem> mGroups = new ArrayList<GroupsDescriptionItem>();
    /**
     * Runs parallel to mGroups, so index i of each describes the same group, because loadGroups
     * appends to both in one step. The adapter only sees mGroups, so the id is kept here.
     */
    private final List<String> mGroupIds = new ArrayList<String>();
    private ShareEditGroupFragmentAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        loadGroups(getArguments() != null ? getArguments().getString("share_uid") : null);
        mAdapter = new ShareEditGroupFragmentAdapter(getActivity(), R.layout.bm, mGroups);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        return list;
    }

    private void loadGroups(String shareUid) {
        // Both lists are cleared together to keep them the same length.
        mGroups.clear();
        mGroupIds.clear();
        if (shareUid == null) {
            return;
        }
        // The third column is a subquery counting membership rows whose group_id equals the row's
        // wsgid. For a group with 12 members it reads 12, which is stored as the string "12".
        Cursor cursor = getActivity().getContentResolver().query(ContactsCloud.Groups.CONTENT_URI,
                new String[] {"wsgid", "title", "(SELECT COUNT(*) FROM group_membership WHERE group_id = wsgid)"},
                "share_uid=?", new String[] {shareUid}, "title COLLATE LOCALIZED asc");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    GroupsDescriptionItem item = new GroupsDescriptionItem();
                    item.setGroupName(cursor.getString(1));
                    item.setGroupCount(String.valueOf(cursor.getInt(2)));
                    mGroups.add(item);
                    mGroupIds.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The group name is sent both as group_name and as title. FROM_SHARE true and
        // monitor_group_screen "groups" go along as extras for the opened screen.
        startActivity(new Intent(getActivity(), GroupsContactsListActivity.class)
                .putExtra("group_guid", mGroupIds.get(position))
                .putExtra("group_name", mGroups.get(position).getGroupName())
                .putExtra("title", mGroups.get(position).getGroupName())
                .putExtra("FROM_SHARE", true)
                .putExtra("monitor_group_screen", "groups"));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.toggleSelection(position);
        return true;
    }
}
