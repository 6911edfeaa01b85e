/*
 * Lists DetailedHistoryItemObject entries as rows showing a trimmed name and data text. getView
 * inflates a new row on every call and ignores convertView.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.nab.util.DetailedHistoryItemObject;

import java.util.ArrayList;

public class SnapshotAdapter extends ArrayAdapter
{

    private final Context context;
    
    /**
     * Replaced in the constructor by the list given, which is also the list passed to super, so
     * both read the same entries.
     */
    ArrayList<DetailedHistoryItemObject> section = new ArrayList<DetailedHistoryItemObject>();

    public SnapshotAdapter(Context context, ArrayList mObjectArray)
    {
        super(context, R.layout.dC, mObjectArray);
        this.context = context;
        section = mObjectArray;
    }

    @SuppressLint("ViewHolder") @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.dC, parent, false);
        TextView name = (TextView) rowView.findViewById(R.id.em);
        TextView data = (TextView) rowView.findViewById(R.id.de);

        // Both values are trimmed, so leading or trailing spaces never reach the row.
        name.setText(section.get(position).getName().trim());
        data.setText(section.get(position).getData().trim());    

        return rowView;
    }
	

}
