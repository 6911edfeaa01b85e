/*
 * Builds a fixed vertical stack in code: an image, four text lines styled large, small, small and
 * medium, then two check boxes drawn with the theme's multiple-choice indicator. Callers fill and
 * show the parts through the getters; the second check box starts hidden.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The body of a backup screen for one kind of content: a picture, a title with a subtitle, a
 * secondary line, a description and two check boxes (what to back up).
 */
public class BackupActionView extends LinearLayout {

    private final ImageView imageView;
    private final TextView titlePrimaryTextView;
    private final TextView subtitlePrimaryTextView;
    private final TextView secondaryTextView;
    private final TextView descriptionTextView;
    private final CheckedTextView[] checkedTextViews = new CheckedTextView[2];

    public BackupActionView(Context context) {
        this(context, null);
    }

    public BackupActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titlePrimaryTextView = addText(android.R.style.TextAppearance_Large);
        subtitlePrimaryTextView = addText(android.R.style.TextAppearance_Small);
        secondaryTextView = addText(android.R.style.TextAppearance_Small);
        descriptionTextView = addText(android.R.style.TextAppearance_Medium);
        // The check-mark drawable comes from the current theme's listChoiceIndicatorMultiple
        // attribute, read at index 0 once for each box.
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.listChoiceIndicatorMultiple});
        for (int i = 0; i < checkedTextViews.length; i++) {
            checkedTextViews[i] = new CheckedTextView(context);
            checkedTextViews[i].setCheckMarkDrawable(a.getDrawable(0));
            addView(checkedTextViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // The TypedArray is recycled only after both boxes have taken their drawable; it must not
        // be read afterwards.
        a.recycle();
        // GONE, so the box takes no space until a caller makes it visible.
        checkedTextViews[1].setVisibility(GONE);
    }

    /**
     * Appends a full-width text line at the bottom of the stack, so the order of calls in the
     * constructor is the order on screen.
     */
    private TextView addText(int appearance) {
        TextView text = new TextView(getContext());
        text.setTextAppearance(getContext(), appearance);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitlePrimaryTextView() {
        return titlePrimaryTextView;
    }

    public TextView getSubtitlePrimaryTextView() {
        return subtitlePrimaryTextView;
    }

    public TextView getSecondaryTextView() {
        return secondaryTextView;
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    /**
     * Returns the internal two-element array itself; index 0 is the shown box, index 1 the hidden
     * one.
     */
    public CheckedTextView[] getCheckedTextViews() {
        return checkedTextViews;
    }
}
