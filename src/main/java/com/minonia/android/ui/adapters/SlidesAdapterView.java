/*
 * Shows every item of an Adapter as a child of one horizontal LinearLayout inside the scroll view.
 * setAdapter moves a single DataSetObserver from the old adapter to the new one, and each change
 * notice calls populate. populate clears the row and asks the adapter for every view again, then
 * gives each view a click handler that routes through performItemClick to the one listener.
 */
package com.minonia.android.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of the views its adapter gives, one per position, rebuilt when
 * the adapter's data change. A tap on a view goes to the item click listener.
 */
public class SlidesAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(SlidesAdapterView<?> parent, View view, int position, long id);
    }

    private final LinearLayout row;
    /**
     * Both notices rebuild the whole row, so an invalidated adapter is read again at once rather
     * than left blank.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };
    private T adapter;
    private OnItemClickListener onItemClickListener;

    public SlidesAdapterView(Context context) {
        this(context, null);
    }

    public SlidesAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row is the scroll view's only child; its wrap-content width lets it grow past the
        // visible width, which is what lets the view scroll.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public T getAdapter() {
        return adapter;
    }

    public void setAdapter(T adapter) {
        // Unregistering first keeps the old adapter's later changes from rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Gives the click to the listener; false when there is none. */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    private void populate() {
        // Children are kept before removal so each can go to getView as the reusable view for its
        // old position; with 3 old views and 5 items, positions 3 and 4 get null.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < row.getChildCount(); i++) {
            old.add(row.getChildAt(i));
        }
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View view = adapter.getView(i, i < old.size() ? old.get(i) : null, row);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read from the adapter held at click time, not necessarily the one
                    // that built the view.
                    performItemClick(view, position, adapter.getItemId(position));
                }
            });
            row.addView(view);
        }
    }
}
