/*
 * Shows an array of strings as a list, one string per row, using the string_list_item layout.
 * getView either inflates a row or reuses a recycled one. It caches the row's child views in a
 * ViewHolder stored as the view tag, then fills in the text and hides the icon and checkbox. In
 * grouped mode it shows two spacer views, uses the grouped icon size and sets the spacer margins
 * from the row's position. getCount, getItem and getItemId all read straight from the items array,
 * so that array must be set before the list first asks for rows.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;

public class StringAdapter extends AbstractBaseAdapter
{
    private ResourcesHelper resourcesHelper;
    private boolean grouped;
    private boolean isFirstItemSpaced;
    private boolean boldText;
    private LayoutInflater inflater;
    private int imageResId;
    /**
     * The backing array; getCount and getItem dereference it with no null check.
     */
    protected String items[];

    @Override
    public Object getItem(int position)
    {
        return items[position];
    }

    @Override
    public int getCount()
    {
        return items.length;
    }

    @Override
    public long getItemId(int position)
    {
        // A row's id is just its index, so ids are stable only while the array's order stays the
        // same.
        return (long)position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // A holder is built when the row is new, or when a recycled row has no tag; a recycled row
        // that already has a tag skips every findViewById call.
        if(convertView == null || convertView.getTag() == null)
        {
            if(convertView == null)
            {
                // The spacers are made visible only for rows inflated here, and a recycled row
                // keeps whatever visibility it already had. Inflating with a null parent means the
                // root's XML layout params are not applied.
                convertView = inflater.inflate(R.layout.string_list_item, null);
                if(grouped)
                {
                    showView(convertView, R.id.group_bottom_spacer);
                    showView(convertView, R.id.group_top_spacer);
                }
            }
            viewHolder = new ViewHolder();
            viewHolder.setPrimaryText((TextView)convertView.findViewById(R.id.primary_text));
            viewHolder.setSecondaryText((TextView)convertView.findViewById(R.id.secondary_text));
            viewHolder.setTertiaryText((TextView)convertView.findViewById(R.id.tertiary_text));
            viewHolder.setQuaternaryText((TextView)convertView.findViewById(R.id.quaternary_text));
            viewHolder.setDetailText((TextView)convertView.findViewById(R.id.detail_text));
            viewHolder.setFooterText((TextView)convertView.findViewById(R.id.footer_text));
            viewHolder.iconView = (ImageView)convertView.findViewById(R.id.item_icon);
            LinearLayout.LayoutParams iconParams;
            // Grouped rows use a square icon of grouped_icon_size, and other rows use the separate
            // icon_width and icon_height.
            if(grouped)
                iconParams = new LinearLayout.LayoutParams(resourcesHelper.getDimensionPixelSize(R.dimen.grouped_icon_size), resourcesHelper.getDimensionPixelSize(R.dimen.grouped_icon_size));
            else
                iconParams = new LinearLayout.LayoutParams(resourcesHelper.getDimensionPixelSize(R.dimen.icon_width), resourcesHelper.getDimensionPixelSize(R.dimen.icon_height));
            iconParams.setMargins(resourcesHelper.getDimensionPixelSize(R.dimen.icon_margin_left), 0, resourcesHelper.getDimensionPixelSize(R.dimen.icon_margin_right), 0);
            viewHolder.iconView.setLayoutParams(iconParams);
            viewHolder.setCheckboxView(convertView.findViewById(R.id.item_checkbox));
            convertView.setTag(viewHolder);
        }
        if(grouped)
        {
            View targetView = convertView.findViewById(R.id.group_bottom_spacer);
            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            if(layoutParams instanceof LinearLayout.LayoutParams)
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layoutParams;
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(layoutParams);
                // New params are copied from the current ones on every call, so a recycled row
                // that moves to a new position loses its old margin. Example with 3 items:
                // positions 0 and 1 get a bottom margin of -2 on the bottom spacer, and position
                // 2, the last one, gets 0.
                if(getCount() != position + 1)
                    params1.setMargins(params.leftMargin, params.topMargin, params.rightMargin, -2);
                else
                    params1.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);
                targetView.setLayoutParams(params1);
            }
            targetView = convertView.findViewById(R.id.group_top_spacer);
            layoutParams = targetView.getLayoutParams();
            if(layoutParams instanceof LinearLayout.LayoutParams)
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layoutParams;
                LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(layoutParams);
                // The top margin of -2 goes only to position 0, and only when isFirstItemSpaced is
                // set; every other row gets 0.
                if(isFirstItemSpaced && position == 0)
                    layoutparams1.setMargins(params.leftMargin, -2, params.rightMargin, params.bottomMargin);
                else
                    layoutparams1.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
                targetView.setLayoutParams(layoutparams1);
            }
            // viewHolder is non-null only when the holder was built in this call, so the typeface
            // is set only on fresh rows. Style 1 is bold.
            if(viewHolder != null && viewHolder.getPrimaryText() != null)
                if(boldText)
                    viewHolder.getPrimaryText().setTypeface(viewHolder.getPrimaryText().getTypeface(), 1);
                else
                    viewHolder.getPrimaryText().setTypeface(Typeface.DEFAULT);
        }
        // The holder is read back from the tag, so this covers both fresh and recycled rows.
        ViewHolder holder = (ViewHolder)convertView.getTag();
        if(holder != null)
        {
            if(holder.getPrimaryText() != null)
                holder.getPrimaryText().setText(items[position]);
            // The image resource is set through the iconView field, then the view returned by
            // getIconView is hidden.
            if(holder.iconView != null)
                holder.iconView.setImageResource(imageResId);
            if(holder.getIconView() != null)
                holder.getIconView().setVisibility(View.GONE);
            if(holder.getCheckboxView() != null)
                holder.getCheckboxView().setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * An id missing from the layout is ignored.
     */
    private static void showView(View view, int id)
    {
        View view1 = view.findViewById(id);
        if(view1 != null)
            view1.setVisibility(View.VISIBLE);
    }

    /**
     * Passes nulls for all three superclass arguments; the constructor is protected, so instances
     * come only from subclasses.
     */
    protected StringAdapter()
    {
        super(null, null, null);
    }

}
