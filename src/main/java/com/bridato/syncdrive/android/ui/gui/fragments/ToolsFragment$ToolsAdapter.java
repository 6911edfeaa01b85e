/*
 * Supplies one title row per string to ToolsFragment's two lists. The constructor used sets the
 * mode, whatever mode value is passed: a List gives primary mode and an array gives secondary. In
 * primary mode, getView and isEnabled query the fragment's authenticationStorage on each call, so
 * for a deactivated account the row at position 0 is recolored and only position 1 stays enabled.
 * Secondary rows get only their title.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.ui.R;

import java.util.ArrayList;
import java.util.List;

class ToolsFragment$ToolsAdapter extends BaseAdapter {
    public static final int MODE_PRIMARY_ITEMS = 1;
    public static final int MODE_SECONDARY_ITEMS = 2;

    /**
     * These codes match the array indices that ToolsFragment keeps in itemCodes, not list
     * positions.
     */
    public static final int TOOLS_ITEM_RESTORE = 0;
    public static final int TOOLS_ITEM_TRANSFER = 1;
    public static final int TOOLS_ITEM_FRIENDS = 2;

    final ToolsFragment fragment;
    List<String> items = new ArrayList<>();
    protected LayoutInflater inflater;
    int mode;

    public ToolsFragment$ToolsAdapter(ToolsFragment fragment, LayoutInflater inflater, int mode, List<String> values) {
        super();
        this.fragment = fragment;
        this.inflater = inflater;
        this.mode = MODE_PRIMARY_ITEMS;

        items.addAll(values);
    }

    public ToolsFragment$ToolsAdapter(ToolsFragment fragment, LayoutInflater inflater, int mode, String[] values) {
        super();
        this.fragment = fragment;
        this.inflater = inflater;
        this.mode = MODE_SECONDARY_ITEMS;
        for (int i = 0; i < values.length; i++) {
            items.add(values[i]);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        // A view without a holder tag gets a fresh row layout and holder, and tagged views are
        // reused.
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.dP, viewgroup, false);

            TextView secondaryText = (TextView) view.findViewById(R.id.hQ);
            holder.setSecondaryText(secondaryText);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        switch (mode) {
        case MODE_PRIMARY_ITEMS:
            if (fragment.authenticationStorage.isAccountDeactivated()) {
                if (i == TOOLS_ITEM_RESTORE) {
                    holder.getTitleView().setTextColor(fragment.getResources().getColor(
                            R.color.n));
                }
            }
            holder.getTitleView().setText(items.get(i));
            break;
        case MODE_SECONDARY_ITEMS:
            holder.getTitleView().setText(items.get(i));
            break;
        default:
            break;
        }

        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is returned; callers work from positions, and the id is the position
        // itself.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean retValue = true;
        switch (mode) {
        case MODE_PRIMARY_ITEMS:
            // in read only mode only the item at position 1 stays enabled
            if (fragment.authenticationStorage.isAccountDeactivated() && position == 1) {
                break;
            }
            if (fragment.authenticationStorage.isAccountDeactivated()) {
                retValue = false;
                break;
            }
            // fall through
        default:
            retValue = super.isEnabled(position);
            break;
        }
        return retValue;
    }
}
