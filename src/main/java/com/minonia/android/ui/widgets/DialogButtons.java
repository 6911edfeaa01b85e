/*
 * Holds three Buttons made in code, each hidden at first and taking an equal share of the row's
 * width once visible. A button appears only when a show call runs; that call sets its text if
 * given and wraps its own listener in a ButtonClick, which then calls the shared listener read at
 * click time. Most public setters are further names that forward to setPositiveButton,
 * setNeutralButton, setNegativeButton, the two listener-only setters or setButtonsClickListener.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minonia.common.components.android.uiwidgets.R;

/**
 * The button bar of the app's dialogs: up to three buttons side by side, positive (also called
 * first or primary), neutral (second, secondary) and negative (third), shown once given a text or
 * a listener. Their ids are R.id.dialog_positive_button, dialog_neutral_button and
 * dialog_negative_button. A listener set for all buttons hears every click after the button's own.
 */
public class DialogButtons extends LinearLayout {

    private final Button positive;
    private final Button neutral;
    private final Button negative;
    private View.OnClickListener buttonsListener;

    public DialogButtons(Context context) {
        this(context, null);
    }

    public DialogButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The positive and negative buttons take their labels from the layout attributes or else
        // the platform's OK and Cancel strings; the neutral one starts without text.
        positive = addButton(R.id.dialog_positive_button, text(attrs, "positiveButtonText", android.R.string.ok));
        neutral = addButton(R.id.dialog_neutral_button, 0);
        negative = addButton(R.id.dialog_negative_button, text(attrs, "negativeButtonText", android.R.string.cancel));
    }

    /** A layout may name a button's own label (android:positiveButtonText, android:negativeButtonText). */
    private static int text(AttributeSet attrs, String name, int defaultText) {
        // getAttributeResourceValue returns the default when the attribute is absent, and a bar
        // built in code with null attrs takes the default directly.
        return attrs == null ? defaultText
                : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", name, defaultText);
    }

    private Button addButton(int id, int defaultText) {
        final Button button = new Button(getContext());
        button.setId(id);
        // 0 means no default label, so the neutral button stays blank until show is given a text.
        if (defaultText != 0) {
            button.setText(defaultText);
        }
        button.setVisibility(GONE);
        // The first ButtonClick has no own listener, so until a show call runs a click reaches
        // only the shared listener.
        button.setOnClickListener(new ButtonClick(null));
        // Zero width with weight 1 splits the width equally among the visible buttons: two shown
        // buttons each take half, since GONE children get no share.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /** Calls the button's own listener, then the one set for all buttons. */
    private class ButtonClick implements View.OnClickListener {
        private final View.OnClickListener own;

        ButtonClick(View.OnClickListener own) {
            this.own = own;
        }

        @Override
        public void onClick(View v) {
            if (own != null) {
                own.onClick(v);
            }
            if (buttonsListener != null) {
                buttonsListener.onClick(v);
            }
        }
    }

    private void show(Button button, CharSequence text, View.OnClickListener listener) {
        // A null text keeps whatever label the button has, such as its default OK or Cancel.
        if (text != null) {
            button.setText(text);
        }
        // Each call replaces the button's handler, so only the latest own listener runs; calling
        // again with null drops it.
        button.setOnClickListener(new ButtonClick(listener));
        button.setVisibility(VISIBLE);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        show(positive, text, listener);
    }

    public void setNeutralButton(CharSequence text, View.OnClickListener listener) {
        show(neutral, text, listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        show(negative, text, listener);
    }

    public void setNegativeButton(View.OnClickListener listener) {
        show(negative, null, listener);
    }

    public void setFirstButton(CharSequence text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setSecondButton(CharSequence text, View.OnClickListener listener) {
        setNeutralButton(text, listener);
    }

    public void setThirdButton(CharSequence text, View.OnClickListener listener) {
        setNegativeButton(text, listener);
    }

    public void setPrimaryButton(CharSequence text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setSecondaryButton(CharSequence text, View.OnClickListener listener) {
        setNeutralButton(text, listener);
    }

    public void addPrimaryButton(CharSequence text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void addSecondaryButton(CharSequence text, View.OnClickListener listener) {
        setNeutralButton(text, listener);
    }

    /**
     * Shows the positive button with its current label, as setNegativeButton(listener) does for
     * the negative one.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        show(positive, null, listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        show(negative, null, listener);
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    public void setOnPositiveClickListener(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void setOnNegativeClickListener(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    public void showPositiveButton(View.OnClickListener listener) {
        setPositiveListener(listener);
    }

    public void showNegativeButton(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    /**
     * Changes only whether the button reacts; it neither shows nor hides it.
     */
    public void setPositiveButtonEnabled(boolean enabled) {
        positive.setEnabled(enabled);
    }

    /** The listener that hears a click on any of the buttons. */
    public void setButtonsClickListener(View.OnClickListener listener) {
        // ButtonClick reads this field at click time, so it may be set before or after the buttons
        // are shown.
        buttonsListener = listener;
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        setButtonsClickListener(listener);
    }

    public void setButtonsOnClickListener(View.OnClickListener listener) {
        setButtonsClickListener(listener);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        setButtonsClickListener(listener);
    }
}
