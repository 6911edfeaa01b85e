/*
 * Narrows SlidesAdapterView to a SlidesAdapter and turns its item clicks into slide clicks that
 * carry only the position.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.minonia.android.ui.adapters.SlidesAdapter;
import com.minonia.android.ui.adapters.SlidesAdapterView;

/**
 * A row of slides from a SlidesAdapter; a tap on a slide reports its position.
 */
public class SlidesView extends SlidesAdapterView<SlidesAdapter> {

    public interface OnSlideClickListener {
        void onSlideClick(int position);
    }

    public SlidesView(Context context) {
        super(context);
    }

    public SlidesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideClickListener(final OnSlideClickListener listener) {
        // A null listener clears the item listener, so taps then go unhandled; otherwise the view
        // and item id are dropped and only the position is passed on.
        setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(SlidesAdapterView<?> parent, View view, int position, long id) {
                listener.onSlideClick(position);
            }
        });
    }
}
