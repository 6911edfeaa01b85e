/*
 * Renders the rows of AddToGroupActivity's group list. Each row shows a group's name, its member
 * count as text and the fixed word "contacts". ShowGroupListAsyncTask builds this adapter from the
 * queried groups, and its click handler reads the tapped group back through getItem.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

import java.util.ArrayList;

public class AddToGroupActivity$GroupSettingsAdapter extends ArrayAdapter<AddToGroupActivity.Group> {

    final AddToGroupActivity        activity;
    private final ArrayList<AddToGroupActivity.Group> items;

    Context context;
    public AddToGroupActivity$GroupSettingsAdapter(AddToGroupActivity activity, Context context,
            int textViewResourceId, ArrayList<AddToGroupActivity.Group> objects) {
        super(context, textViewResourceId, objects);
        this.activity = activity;
        this.context = context;
        // Rows are drawn from this private copy taken at construction, so later add or remove
        // calls on the ArrayAdapter's own list do not change what getView shows.
        this.items = new ArrayList<AddToGroupActivity.Group>();
        this.items.addAll(objects);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.bm, null);
        }
        AddToGroupActivity.Group group = items.get(position);
        TextView contactName = (TextView) v.findViewById(R.id.fX);
        contactName.setText(group.name);
        TextView contactCount = (TextView) v.findViewById(R.id.dN);
        contactCount.setText(String.valueOf(group.count));
        TextView contactsText = (TextView) v.findViewById(R.id.dg);
        contactsText.setText("contacts");

        return v;
    }
}
