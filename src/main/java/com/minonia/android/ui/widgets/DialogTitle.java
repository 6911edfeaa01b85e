/*
 * Keeps one title TextView and sets its text. On first need the view is looked up by id among the
 * bar's descendants, and it is created, styled and appended only when the lookup finds nothing;
 * the result is cached, so later calls reuse it.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonia.common.components.android.uiwidgets.R;

/**
 * The title bar of the app's dialogs. Its text shows in the child TextView with the id
 * R.id.dialog_title_text, which the layout may give; otherwise the bar makes one.
 */
public class DialogTitle extends LinearLayout {

    private TextView titleText;

    public DialogTitle(Context context) {
        this(context, null);
    }

    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs the lookup once the layout's children exist, so a TextView given in XML is picked
        // up before any title is set.
        getTitleTextView();
    }

    private TextView getTitleTextView() {
        if (titleText == null) {
            // A view found with this id must be a TextView, or the cast fails.
            titleText = (TextView) findViewById(R.id.dialog_title_text);
            if (titleText == null) {
                titleText = new TextView(getContext());
                titleText.setId(R.id.dialog_title_text);
                titleText.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        return titleText;
    }

    public void setTitle(CharSequence title) {
        getTitleTextView().setText(title);
    }

    public void setTitle(int resId) {
        getTitleTextView().setText(resId);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setTitleText(int resId) {
        setTitle(resId);
    }
}
