/*
 * Replaces AlertDialog's own layout with a custom one. The standard setters for title, message,
 * icon and buttons are overridden to only store their arguments, and onCreate reads those fields
 * once to fill the views, show the optional secondary, tertiary, link and check-box rows, and wire
 * the buttons. Values must therefore be set before the dialog is first shown; later calls change
 * the fields but not the views. Every button click goes through this class's onClick, which
 * forwards to the stored listener for that button and then dismisses.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

import javax.inject.Inject;

public class CustomAlertDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Kept from the constructor; onCreate also reads the link colour through it.
     */
    protected Context context;

    /**
     * -1 marks "no resource"; the title and message resource ids use the same marker.
     */
    protected int iconResId = -1;

    protected Drawable icon = null;

    protected int titleResId = -1;

    protected CharSequence title = null;

    protected int messageResId = -1;

    protected CharSequence message = null;

    protected CharSequence secondaryText = null;

    protected CharSequence tertiaryText = null;

    protected CharSequence linkText = null;

    protected CharSequence checkBoxText = null;

    protected boolean checkBoxChecked = false;

    /**
     * Looked up in onCreate and checked for null there before use.
     */
    protected TextView linkView = null;

    protected CharSequence positiveText = null;

    protected CharSequence negativeText = null;

    protected CharSequence neutralText = null;

    protected android.content.DialogInterface.OnClickListener positiveListener = null;

    protected android.content.DialogInterface.OnClickListener negativeListener = null;

    protected android.content.DialogInterface.OnClickListener neutralListener = null;

    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = null;

    protected DialogButtons buttons;

    @Inject
    protected ActivityLauncher mActivityLauncher;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    @Inject
    BaseActivityUtils mBaseActivityUtils;

    public CustomAlertDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        ((InjectedApplication) (this.context.getApplicationContext())).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set layout
        setContentView(R.layout.custom_alert_dialog);

        DialogTitle title = (DialogTitle) findViewById(R.id.dialog_title);
        // set Title via all possible ways
        if (titleResId != -1) {
            title.setTitleText(titleResId);
        }
        if (this.title != null) {
            title.setTitleText(this.title);
        }
        // With no title at all the title view is hidden rather than shown empty.
        if (this.title == null && titleResId == -1) {
            title.setVisibility(View.GONE);
        }

        TextView message = (TextView) findViewById(R.id.dialog_message);
        // set Message via all possible ways
        if (messageResId != -1) {
            message.setText(messageResId);
        }
        if (this.message != null) {
            message.setText(this.message);
        }
        // set Link text if exists
        linkView = (TextView) findViewById(R.id.dialog_link_text);
        if (this.linkText != null && linkView != null) {

            SpanTokensHelper.prepareLinkView(linkView);
            CharSequence ssb = linkText;
            // When this yields null or empty, the link text is shown without any spans.
            String linkText = (String) SpanTokensHelper.findTokenText(ssb, "##");

            if (!TextUtils.isEmpty(linkText)) {
                // the text between the "##" tokens is coloured, underlined and clickable
                ssb = SpanTokensHelper.applyTokenSpans(ssb,
                                          "##",
                                          new ForegroundColorSpan(context.getResources().getColor(R.color.dialog_link)),
                                          new UnderlineSpan(),
                                          token -> dismiss());
            }
            linkView.setText(ssb);
            linkView.setVisibility(View.VISIBLE);
        }
        // set Secondary text if exists
        TextView secondaryText_tv = (TextView) findViewById(R.id.dialog_secondary_text);
        if (secondaryText != null) {
            secondaryText_tv.setText(secondaryText);
            secondaryText_tv.setVisibility(View.VISIBLE);
        }
        // set Tertiary text if exists
        TextView tertiaryText_tv = (TextView) findViewById(R.id.dialog_tertiary_text);
        if (tertiaryText != null) {
            tertiaryText_tv.setText(tertiaryText);
            tertiaryText_tv.setVisibility(View.VISIBLE);
        }

        // Shown only when a text was given; setCheckBoxText resets checkBoxChecked to false.
        CheckBox cb = (CheckBox) findViewById(R.id.dialog_check_box);
        if (checkBoxText != null) {
            cb.setText(checkBoxText);
            cb.setChecked(checkBoxChecked);
            cb.setVisibility(View.VISIBLE);
            if (checkedChangeListener != null) {
                cb.setOnCheckedChangeListener(checkedChangeListener);
            }
        }

        buttons = (DialogButtons) findViewById(R.id.dialog_buttons);

        // Only non-empty labels get a button, so a listener stored without text is never
        // reachable; each button uses this dialog as its View listener.
        if (!TextUtils.isEmpty(positiveText)) {
            buttons.setPositiveButton(this.positiveText, this);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            buttons.setNegativeButton(this.negativeText, this);
        }
        if (!TextUtils.isEmpty(neutralText)) {
            buttons.setNeutralButton(this.neutralText, this);
        }

        // On tablet layouts a touch outside the dialog does not cancel it.
        if (mBaseActivityUtils.isTabletUi()) {
            setCanceledOnTouchOutside(false);
        }

        // The icon is drawn to the left of the title text, 5 px from it.
        if (iconResId != -1) {
            TextView titleTv = (TextView) title.findViewById(R.id.dialog_title_text);
            titleTv.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(iconResId),
                                                            null,
                                                            null,
                                                            null);
            titleTv.setCompoundDrawablePadding(5);
        }
    }

    @Override
    @Deprecated
    public void setIcon(int resId) {
        // Only stored; onCreate draws it.
        this.iconResId = resId;
    }

    @Override
    @Deprecated
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Override
    public void setTitle(int titleId) {
        // Unlike AlertDialog, not applied to any view until onCreate.
        this.titleResId = titleId;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public final void setSecondaryText(CharSequence secondaryText_e) {
        this.secondaryText = secondaryText_e;
    }

    /**
     * Stores the label and listener for one of the three standard button constants; any other
     * value is ignored, and a second call for the same button replaces both.
     */
    @Override
    public void setButton(int which, CharSequence text, android.content.DialogInterface.OnClickListener listener) {

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.positiveText = text;
                this.positiveListener = listener;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                this.negativeText = text;
                this.negativeListener = listener;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                this.neutralText = text;
                this.neutralListener = listener;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatch is by view id, and the which argument given to the listener is that view id,
        // not a BUTTON_ constant.
        if (v.getId() == R.id.dialog_positive_button) {

            if (positiveListener != null) {
                positiveListener.onClick(this, v.getId());

            }
        } else if (v.getId() == R.id.dialog_negative_button) {

            if (negativeListener != null) {
                negativeListener.onClick(this, v.getId());

            }
        } else if (v.getId() == R.id.dialog_neutral_button) {

            if (this.neutralText != null) {
                if (neutralListener != null) {
                    neutralListener.onClick(this, v.getId());
                }
            }

        }

        // Dismisses after every click, including one with no listener or on an unmatched view.
        this.dismiss();

    }

    /**
     * Null is ignored, so a check box cannot be removed this way; a non-null text also unticks the
     * box.
     */
    public final void setCheckBoxText(CharSequence text) {
        if (text != null) {
            this.checkBoxText = text;
            this.checkBoxChecked = false;
        }
    }

    /**
     * Null is ignored, so an existing listener cannot be cleared through this method.
     */
    public final void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        if (onCheckedChangeListener != null) {
            this.checkedChangeListener = onCheckedChangeListener;
        }
    }
}
