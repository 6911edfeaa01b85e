/*
 * Shows a home-screen count card: a quantity line with a gray trailing word, plus an icon and
 * background color chosen by container type. setCount derives all of these from the Count passed
 * in, so it must be called before the card shows anything.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.homescreen.GenericViewHolder;

public class CountView extends GenericViewHolder {

    final Context context;
    final LinearLayout container;
    final ImageView icon;
    final TextView label;

    private Count count = null;

    /**
     * Calling this starts with no count bound; getCount returns null until setCount is called.
     */
    public CountView(final View v) {
        this(v, null);
    }

    private CountView(final View v, final Count count) {
        super(v);
        context = v.getContext();
        this.count = null;
        container = (LinearLayout) v.findViewById(R.id.dL);
        icon = (ImageView) v.findViewById(R.id.dK);
        label = (TextView) v.findViewById(R.id.ag);
    }

    public final Count getCount() {
        return count;
    }

    /**
     * Builds the label as the quantity text, a space and a trailing word. Counts above 1 use the
     * first pair of word strings and 0 or 1 use the second pair, with images and videos picking
     * their own string in each pair. For example, a count of 1 for images picks the string for
     * images in the 0-or-1 pair.
     */
    public final void setCount(final Count count) {
        this.count = count;
        final String singular;
        if (this.count.getCount() > 1) {
            if (this.count.getContainerType() == ContainerType.images || this.count.getContainerType() == ContainerType.videos) {
                singular = context.getString(R.string.bj);
            } else {
                singular = context.getString(R.string.bi);
            }
        } else {
            if (this.count.getContainerType() == ContainerType.images || this.count.getContainerType() == ContainerType.videos) {
                singular = context.getString(R.string.bl);
            } else {
                singular = context.getString(R.string.bk);
            }
        }
        final StringBuilder sb = new StringBuilder();
        final Resources resources = context.getResources();
        final int types;
        // Types without a plural resource, such as albums, fall back to the plain number.
        switch (this.count.getContainerType()) {
            case contacts:
                types = R.plurals.i;
                break;
            case videos:
            case images:
                types = R.plurals.l;
                break;
            case music:
                types = R.plurals.u;
                break;
            case documents:
                types = R.plurals.j;
                break;
            case messages:
                types = R.plurals.k;
                break;
            case calls:
                types = R.plurals.h;
                break;
            default:
                types = -1;
                break;
        }
        sb.append(types != -1 ? resources.getQuantityString(types, this.count.getCount(), this.count.getCount()) : String.valueOf(this.count.getCount()));
        sb.append(" ");
        sb.append(singular);
        String countLine = sb.toString();
        int index = countLine.indexOf(singular);
        int end = countLine.length();
        // Grays the text from the first match of the trailing word to the end, using
        // SpannableString so the quantity part keeps the default color.
        if (index >= 0 && end >= 0) {
            final SpannableString ss = new SpannableString(countLine);
            ss.setSpan(new ForegroundColorSpan(Color.GRAY), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            label.setText(ss);
        }
        int iconResource = -1;
        int colorResource = -1;
        // Only mapped types change the icon and background; for other types both stay as they were
        // on a recycled card.
        switch (this.count.getContainerType()) {
            case contacts:
                iconResource = R.drawable.e;
                colorResource = R.color.f;
                break;
            case videos:
            case images:
                iconResource = R.drawable.i;
                colorResource = R.color.j;
                break;
            case music:
                iconResource = R.drawable.h;
                colorResource = R.color.i;
                break;
            case documents:
                iconResource = R.drawable.f;
                colorResource = R.color.g;
                break;
            case messages:
                iconResource = R.drawable.g;
                colorResource = R.color.h;
                break;
            case calls:
                iconResource = R.drawable.d;
                // Calls reuse the same color resource as messages and differ only in their icon.
                colorResource = R.color.h;
                break;
        }
        if (iconResource != -1) {
            icon.setImageResource(iconResource);
            container.setBackgroundColor(context.getResources().getColor(colorResource));
        }
    }
}
