/*
 * A display-only compound view: it inflates its own layout, keeps a title, a subtitle, four detail
 * texts, two trailing texts and two icons, and exposes setters for them. Two toggles each show or
 * hide an icon together with one text. The constructor hides the view with id R.id.mk and
 * trailingSecondText unless string resource R.string.eC is "pcloud". Several of the ids it looks
 * up have the same names as those in RestoreActionView, but here they are searched in this view's
 * own inflated layout.
 */
package com.bridato.syncdrive.android.ui.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

public class RestoreScannerView extends FrameLayout {

    private final LayoutInflater inflater;
    private final TextView titleText;
    private final TextView subtitleText;
    private final TextView firstDetailText;
    private final TextView secondDetailText;
    private final TextView thirdDetailText;
    private final TextView fourthDetailText;
    private final ImageView firstIcon;
    private final TextView trailingFirstText;
    private final ImageView secondIcon;
    private final TextView trailingSecondText;

    public RestoreScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so root layout attributes are ignored; the tree is attached
        // by addView at the end.
        View view = inflater.inflate(R.layout.cX, null);

        titleText = (TextView) view.findViewById(R.id.lN);
        subtitleText = (TextView) view.findViewById(R.id.kn);
        firstDetailText = (TextView) view.findViewById(R.id.ps);
        secondDetailText = (TextView) view.findViewById(R.id.iJ);
        thirdDetailText = (TextView) view.findViewById(R.id.ep);
        fourthDetailText = (TextView) view.findViewById(R.id.it);
        firstIcon = (ImageView) view.findViewById(R.id.iv);
        trailingFirstText = (TextView) view.findViewById(R.id.bY);
        secondIcon = (ImageView) view.findViewById(R.id.ca);
        trailingSecondText = (TextView) view.findViewById(R.id.mi);

        // Only the view with id R.id.mk and trailingSecondText are hidden. setTrailingSecondText
        // still writes text into the hidden view, and nothing here shows it again.
        if (!"pcloud".equals(context.getString(R.string.eC))) {
            // remove pcloud if it is not needed
            view.findViewById(R.id.mk).setVisibility(View.GONE);
            trailingSecondText.setVisibility(View.GONE);
        }

        addView(view);
    }

    public final void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public final void setSubtitleText(CharSequence text) {
        subtitleText.setText(text);
    }

    public final void setFirstDetailText(CharSequence text) {
        firstDetailText.setText(text);
    }

    public final void setSecondDetailText(CharSequence text) {
        secondDetailText.setText(text);
    }

    public final void setThirdDetailText(CharSequence text) {
        thirdDetailText.setText(text);
    }

    public final void setFourthDetailText(CharSequence text) {
        fourthDetailText.setText(text);
    }

    /**
     * The first icon is tied to fourthDetailText rather than to a text of its own, so hiding the
     * icon also hides that detail.
     */
    public final void setFirstIconVisible(boolean visible) {
        if (visible) {

            firstIcon.setVisibility(View.VISIBLE);
            fourthDetailText.setVisibility(View.VISIBLE);
        } else {

            firstIcon.setVisibility(View.GONE);
            fourthDetailText.setVisibility(View.GONE);
        }
    }

    public final void setTrailingFirstText(CharSequence text) {
        trailingFirstText.setText(text);
    }

    /**
     * The second icon is tied to trailingFirstText in the same way. Showing it again brings back
     * both views with whatever text was last set.
     */
    public final void setSecondIconVisible(boolean visible) {
        if (visible) {

            secondIcon.setVisibility(View.VISIBLE);
            trailingFirstText.setVisibility(View.VISIBLE);
        } else {

            secondIcon.setVisibility(View.GONE);
            trailingFirstText.setVisibility(View.GONE);
        }
    }

    public final void setTrailingSecondText(CharSequence text) {
        trailingSecondText.setText(text);
    }
}
