/*
 * Lays out one TutorItem vertically: a centred title line, then the picture filling the height
 * that remains; setItem may be called again to show another item.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonia.android.ui.adapters.TutorItem;

/**
 * One tutorial page: the item's text above its picture.
 */
public class TutorView extends LinearLayout {

    private final TextView titleView;
    private final ImageView imageView;

    public TutorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // Zero height with weight 1 gives the picture all the height left below the text, and
        // adjustViewBounds keeps its aspect.
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
    }

    public TutorView(Context context, TutorItem item) {
        // The cast picks the AttributeSet constructor, since a bare null would fit both.
        this(context, (AttributeSet) null);
        setItem(item);
    }

    public void setItem(TutorItem item) {
        titleView.setText(item.getTitle());
        // An id of 0 clears the picture, so a reused view shows no image left from an earlier
        // item.
        if (item.getImageResId() != 0) {
            imageView.setImageResource(item.getImageResId());
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
