/*
 * A compound view that inflates a layout and keeps references to six restore groups plus one
 * optional group, each made of texts and a checkbox. Callers fill the texts through setters,
 * attach one shared click listener to all seven checkboxes, and later read each box's state. The
 * optional group is hidden, cleared and disabled in the constructor when string resource
 * R.string.eC is not "pcloud". The ninth and eleventh groups can also be hidden at run time.
 * Hiding a group clears its box, so a hidden group reads as unchecked until it is shown again and
 * ticked.
 */
package com.bridato.syncdrive.android.ui.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

public class RestoreActionView extends FrameLayout {

    /**
     * Used only inside the constructor to inflate the layout.
     */
    private final LayoutInflater inflater;
    /**
     * Groups are named after their first text: firstText and secondText go with firstCheckBox,
     * thirdText and fourthText with thirdCheckBox, and so on through seventh.
     */
    private final TextView firstText;
    private final TextView secondText;
    private final CheckBox firstCheckBox;
    private final TextView thirdText;
    private final TextView fourthText;
    private final CheckBox thirdCheckBox;
    private final TextView fifthText;
    private final TextView sixthText;
    private final CheckBox fifthCheckBox;
    private final TextView seventhText;
    private final TextView eighthText;
    private final CheckBox seventhCheckBox;
    private final TextView pcloudFirstText;
    private final TextView pcloudSecondText;
    private final TextView pcloudThirdText;
    private final CheckBox pcloudCheckBox;
    private final TextView bottomText;
    private final TextView footerText;
    private final LinearLayout ninthContainer;
    private final TextView ninthFirstText;
    private final TextView ninthSecondText;
    private final CheckBox ninthCheckBox;
    private final ImageView ninthIcon;
    private final LinearLayout eleventhContainer;
    private final TextView eleventhFirstText;
    private final TextView eleventhSecondText;
    private final CheckBox eleventhCheckBox;
    private final ImageView eleventhIcon;

    public RestoreActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so layout attributes on the XML root are ignored. The tree
        // stays detached until addView at the end gives it this FrameLayout's default parameters.
        View view = inflater.inflate(R.layout.cQ, null);

        firstText = (TextView) view.findViewById(R.id.kn);
        secondText = (TextView) view.findViewById(R.id.ko);
        firstCheckBox = (CheckBox) view.findViewById(R.id.km);

        pcloudFirstText = (TextView) view.findViewById(R.id.mi);
        pcloudSecondText = (TextView) view.findViewById(R.id.oG);
        pcloudThirdText = (TextView) view.findViewById(R.id.mj);
        pcloudCheckBox = (CheckBox) view.findViewById(R.id.mf);
        // The optional group's fields must be assigned before this block, because disablePcloud
        // reads pcloudCheckBox. In the hidden case the box is also cleared and disabled, so
        // isPcloudChecked returns false.
        if (!"pcloud".equals(context.getString(R.string.eC))) {
            // remove pcloud if it is not needed
            view.findViewById(R.id.mk).setVisibility(View.GONE);
            pcloudFirstText.setVisibility(View.GONE);
            pcloudSecondText.setVisibility(View.GONE);
            pcloudThirdText.setVisibility(View.GONE);
            pcloudCheckBox.setVisibility(View.GONE);
            pcloudCheckBox.setChecked(false);
            disablePcloud(false);
        }

        thirdText = (TextView) view.findViewById(R.id.ps);
        fourthText = (TextView) view.findViewById(R.id.pt);
        thirdCheckBox = (CheckBox) view.findViewById(R.id.pr);

        fifthText = (TextView) view.findViewById(R.id.iJ);
        sixthText = (TextView) view.findViewById(R.id.iK);
        fifthCheckBox = (CheckBox) view.findViewById(R.id.iG);

        seventhText = (TextView) view.findViewById(R.id.ep);
        eighthText = (TextView) view.findViewById(R.id.eq);
        seventhCheckBox = (CheckBox) view.findViewById(R.id.eo);

        ninthContainer = (LinearLayout) view.findViewById(R.id.iw);
        ninthFirstText = (TextView) view.findViewById(R.id.it);
        ninthSecondText = (TextView) view.findViewById(R.id.iu);
        ninthCheckBox = (CheckBox) view.findViewById(R.id.is);
        ninthIcon = (ImageView) view.findViewById(R.id.iv);

        eleventhContainer = (LinearLayout) view.findViewById(R.id.cb);
        eleventhFirstText = (TextView) view.findViewById(R.id.bY);
        eleventhSecondText = (TextView) view.findViewById(R.id.bZ);
        eleventhCheckBox = (CheckBox) view.findViewById(R.id.bX);
        eleventhIcon = (ImageView) view.findViewById(R.id.ca);

        bottomText = (TextView) view.findViewById(R.id.ou);
        footerText = (TextView) view.findViewById(R.id.eQ);

        // All lookups are made on the detached tree first; adding it last makes it the single
        // child of this view.
        addView(view);
    }

    /**
     * A single listener serves all seven boxes, so it has to tell them apart, for example by the
     * clicked view's id.
     */
    public final void setClickListeners(OnClickListener listener) {

        firstCheckBox.setOnClickListener(listener);
        thirdCheckBox.setOnClickListener(listener);
        fifthCheckBox.setOnClickListener(listener);
        seventhCheckBox.setOnClickListener(listener);
        ninthCheckBox.setOnClickListener(listener);
        eleventhCheckBox.setOnClickListener(listener);
        pcloudCheckBox.setOnClickListener(listener);
    }

    public final void setFirstText(CharSequence text) {
        firstText.setText(text);
    }

    public final void setSecondText(CharSequence text) {
        secondText.setText(text);
    }

    /**
     * The argument is not read: the box is always cleared. The other uncheck methods behave the
     * same way.
     */
    public final void uncheckFirst(boolean uncheck) {
        firstCheckBox.setChecked(false);
    }

    /**
     * The argument is not read: the box is always disabled. Nothing here ever enables a box again,
     * so a disabled group stays disabled for the life of this view. The other disable methods
     * behave the same way.
     */
    public final void disableFirst(boolean disable) {
        firstCheckBox.setEnabled(false);
    }

    public final boolean isFirstChecked() {
        return firstCheckBox.isChecked();
    }

    public final void setThirdText(CharSequence text) {
        thirdText.setText(text);
    }

    public final void setFourthText(CharSequence text) {
        fourthText.setText(text);
    }

    public final void uncheckThird(boolean uncheck) {
        thirdCheckBox.setChecked(false);
    }

    public final void disableThird(boolean disable) {
        thirdCheckBox.setEnabled(false);
    }

    public final boolean isThirdChecked() {
        return thirdCheckBox.isChecked();
    }

    public final void setFifthText(CharSequence text) {
        fifthText.setText(text);
    }

    public final void setSixthText(CharSequence text) {
        sixthText.setText(text);
    }

    public final void uncheckFifth(boolean uncheck) {
        fifthCheckBox.setChecked(false);
    }

    public final void disableFifth(boolean disable) {
        fifthCheckBox.setEnabled(false);
    }

    public final boolean isFifthChecked() {
        return fifthCheckBox.isChecked();
    }

    public final void setSeventhText(CharSequence text) {
        seventhText.setText(text);
    }

    public final void setEighthText(CharSequence text) {
        eighthText.setText(text);
    }

    public final void uncheckSeventh(boolean uncheck) {
        seventhCheckBox.setChecked(false);
    }

    public final void disableSeventh(boolean disable) {
        seventhCheckBox.setEnabled(false);
    }

    public final boolean isSeventhChecked() {
        return seventhCheckBox.isChecked();
    }

    public final void setNinthFirstText(CharSequence text) {
        ninthFirstText.setText(text);
    }

    public final void setNinthSecondText(CharSequence text) {
        ninthSecondText.setText(text);
    }

    public final void uncheckNinth(boolean uncheck) {
        ninthCheckBox.setChecked(false);
    }

    public final void disableNinth(boolean disable) {
        ninthCheckBox.setEnabled(false);
    }

    public final boolean isNinthChecked() {
        return ninthCheckBox.isChecked();
    }

    /**
     * Showing the group again does not restore an earlier check, because hiding it cleared the
     * box.
     */
    public final void setNinthGroupVisible(boolean visible) {
        if (visible) {

            ninthContainer.setVisibility(View.VISIBLE);
            ninthIcon.setVisibility(View.VISIBLE);
            ninthCheckBox.setVisibility(View.VISIBLE);
        } else {

            ninthContainer.setVisibility(View.GONE);
            ninthIcon.setVisibility(View.GONE);
            ninthCheckBox.setVisibility(View.GONE);
            ninthCheckBox.setChecked(false);
        }
    }

    public final void setEleventhFirstText(CharSequence text) {
        eleventhFirstText.setText(text);
    }

    public final void setEleventhSecondText(CharSequence text) {
        eleventhSecondText.setText(text);
    }

    public final void uncheckEleventh(boolean uncheck) {
        eleventhCheckBox.setChecked(false);
    }

    public final void disableEleventh(boolean disable) {
        eleventhCheckBox.setEnabled(false);
    }

    public final boolean isEleventhChecked() {
        return eleventhCheckBox.isChecked();
    }

    /**
     * Follows the same rules as setNinthGroupVisible: the container, icon and box change together,
     * and hiding also clears the box.
     */
    public final void setEleventhGroupVisible(boolean visible) {
        if (visible) {

            eleventhContainer.setVisibility(View.VISIBLE);
            eleventhIcon.setVisibility(View.VISIBLE);
            eleventhCheckBox.setVisibility(View.VISIBLE);
        } else {

            eleventhContainer.setVisibility(View.GONE);
            eleventhIcon.setVisibility(View.GONE);
            eleventhCheckBox.setVisibility(View.GONE);
            eleventhCheckBox.setChecked(false);
        }
    }

    public final void setPcloudFirstText(CharSequence text) {
        pcloudFirstText.setText(text);
    }

    public final void setPcloudSecondText(CharSequence text) {
        pcloudSecondText.setText(text);
    }

    public final void setPcloudThirdText(CharSequence text) {
        pcloudThirdText.setText(text);
    }

    /**
     * The parameter is not read; the box is always cleared.
     */
    public final void uncheckPcloud(boolean check) {
        pcloudCheckBox.setChecked(false);
    }

    /**
     * The parameter is not read; the box is always disabled. The constructor calls this in the
     * hidden case.
     */
    public final void disablePcloud(boolean enable) {
        pcloudCheckBox.setEnabled(false);
    }

    public final boolean isPcloudChecked() {
        return pcloudCheckBox.isChecked();
    }

    public final void setBottomText(CharSequence text) {
        bottomText.setText(text);
    }

    public final void setFooterText(CharSequence text) {
        footerText.setText(text);
    }

}
