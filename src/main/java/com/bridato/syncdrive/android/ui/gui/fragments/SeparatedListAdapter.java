/*
 * Combines several child adapters into one list in which each section is a header row followed by
 * that section's items. Sections are keyed by header text, and position lookups walk the keys in
 * sorted order, not in the order they were added. Header rows are view type 0 and are disabled;
 * item rows are type 1 and are delegated to the section's own adapter with the position shifted
 * past the header.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

public class SeparatedListAdapter extends BaseAdapter {
    /**
     * Supplies the recycled header views; getView overwrites their text with the section key.
     */
    public final ArrayAdapter<String> headerAdapter;
    /**
     * Adding an existing header replaces that section's adapter in this map but adds a second
     * entry to headerAdapter.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<>();

    public SeparatedListAdapter(Context context) {
        headerAdapter = new ArrayAdapter<>(context, R.layout.dw, R.id.gh);
    }

    public final void addSection(String header, Adapter adapter) {
        headerAdapter.add(header);
        sections.put(header, adapter);
    }

    public final void removeSection(String header) {
        headerAdapter.remove(header);
        sections.remove(header);
    }

    /**
     * Walks the sections and subtracts each section's size (its items plus one header). For
     * example, with "A" holding 2 items and "B" holding 1: position 4 passes A (size 3) and
     * becomes 1, then returns B's item 0. Position 0 of a section returns the header string, and a
     * position past the end returns null.
     */
    @Override
    public Object getItem(int position) {
        Object item = null;
        // Each section takes one header row followed by its items.
        for (Object section : new TreeSet<>(sections.keySet())) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                item = section;
                break;
            }
            if (position < size) {
                item = adapter.getItem(position - 1);
                break;
            }
            position -= size;
        }
        return item;
    }

    @Override
    public int getCount() {
        int total = 0;
        // Each section adds one header row plus its items, so the example above gives 3 + 2 = 5.
        for (Adapter adapter : sections.values()) {
            total++;
            total += adapter.getCount();
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same walk as getItem. A position past the end returns -1, which isEnabled
        // treats as enabled.
        int type = -1;
        for (Object section : new TreeSet<>(sections.keySet())) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                type = 0;
                break;
            } else if (position < size) {
                type = 1;
                break;
            } else {
                position -= size;
            }
        }
        return type;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != 0;
    }

    @SuppressWarnings("checkstyle:innerassignment")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // Counts the sections already passed, in sorted order, to choose which header view from
        // headerAdapter to reuse.
        int sectionIndex = 0;
        for (Object section : new TreeSet<>(sections.keySet())) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                result = headerAdapter.getView(sectionIndex, convertView, parent);
                ((TextView) result.findViewById(R.id.gh)).setText((String) section);
                break;
            } else if (position < size) {
                result = adapter.getView(position - 1, convertView, parent);
                break;
            } else {
                position -= size;
                sectionIndex++;
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
