/*
 * Loads the contact groups for the activity's account off the UI thread, then wires them into the
 * screen's list. doInBackground replaces activity.groups with rows read from the groups-membership
 * lookup, sorted by title. onPostExecute wraps that list in a GroupSettingsAdapter and installs a
 * click handler. Tapping a group shows a progress dialog and sends an ADD_GROUP_CONTACT action
 * carrying the group id and the activity's contact ids, with the activity as result handler.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.nab.util.ContactsInterface;
import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class AddToGroupActivity$ShowGroupListAsyncTask extends AsyncTask {

    final AddToGroupActivity activity;

    @Override
    protected Object doInBackground(Object[] params) {
        activity.groups = new ArrayList<AddToGroupActivity.Group>();
        Cursor cursor = null;
        // An empty account name is queried with the selection argument "default"; any other value,
        // including null, is passed through unchanged as the argument.
        if (activity.accountName != null && activity.accountName.equals("")) {
            cursor = activity.getContentResolver().query(
                    ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI, ContactsInterface.GROUPS_PROJECTION,
                    null,
                    new String[]{"default"}, "title COLLATE LOCALIZED asc");
        } else {
            cursor = activity.getContentResolver().query(
                    ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI, ContactsInterface.GROUPS_PROJECTION,
                    null,
                    new String[]{activity.accountName}, "title COLLATE LOCALIZED asc");
        }
        if (cursor != null) {
            try {
                // Each row becomes one Group: the id is found by column name, while the name and
                // count are read from positions 2 and 3 of the projection.
                while (cursor.moveToNext()) {

                    AddToGroupActivity.Group group = new AddToGroupActivity.Group(activity);
                    String groupId = cursor.getString(cursor.getColumnIndex("wsgid"));
                    String groupName = cursor.getString(2);
                    int count = cursor.getInt(3);
                    group.id = groupId;
                    group.name = groupName;
                    group.count = count;
                    activity.groups.add(group);
                }

            } finally {
                // Closed in finally so the cursor is released even if a column read throws.
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        activity.adapter = new AddToGroupActivity$GroupSettingsAdapter(activity,
                activity, R.layout.bm, activity.groups);
        ListView listView = (ListView) activity.findViewById(R.id.fQ);
        listView.setAdapter(activity.adapter);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddToGroupActivity.Group group = activity.adapter.getItem(position);
                activity.showProgressDialog();
                // The id list is copied into an array because the action takes the ids under
                // contact_ids as a String[].
                String [] stringArray = new String[activity.contactIds.size()];
                activity.contactIds.toArray(stringArray);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("group_id", group.id);
                params.put("contact_ids", stringArray);
                activity.mNabManager.getRemoteAccess().performAction(NabActions.ADD_GROUP_CONTACT, params, activity);
            }
        });

    }

    public AddToGroupActivity$ShowGroupListAsyncTask(AddToGroupActivity activity, Log logger) {
        super(logger);
        this.activity = activity;
    }

}
