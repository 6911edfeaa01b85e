/*
 * Shows IconItem entries as rows with an optional icon, a title and an optional description, and
 * hides the row's info view and two auxiliary views. The item count is fixed when the adapter is
 * built, and the tablet check made at that time decides whether rows get extra padding. getView
 * inflates and configures a row only when no recycled view is offered, sizing the icon from
 * dimension resources and caching the children in an IconControlAdapter$ViewHolder tag. It then
 * binds the item's data on every call. Titles get a different text appearance and colour on
 * displays narrower than the WVGA width.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.DisplayType;
import com.bridato.syncdrive.android.model.gui.description.dto.IconItem;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.util.Log;

import java.util.List;

public class IconControlAdapter extends AbstractBaseAdapter {
    private final ResourcesHelper resourcesHelper;

    private final LayoutInflater layoutInflater;

    private final List<IconItem> iconItems;

    /**
     * Taken from the list's size in the constructor, and getCount keeps returning this number even
     * if the list later grows or shrinks.
     */
    private final int itemCount;

    /**
     * Set once from the tablet UI check and read only when a new row is inflated.
     */
    private boolean paddingEnabled = false;

    public IconControlAdapter(Context context, Log log, ApiConfigManager apiConfigManager, ResourcesHelper resourcesHelper, BaseActivityUtils baseActivityUtils, List<IconItem> iconItems) {
        super(context, log, apiConfigManager);
        this.resourcesHelper = resourcesHelper;
        layoutInflater = LayoutInflater.from(context);
        this.iconItems = iconItems;
        itemCount = this.iconItems.size();
        paddingEnabled = baseActivityUtils.isTabletUi();
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int i) {
        return iconItems.get(i);
    }

    @Override
    public long getItemId(int position) {
        // An id of zero is treated as unset and replaced by the position. For example, id 0 at
        // position 2 gives 2.
        long id = iconItems.get(position).getId();
        return id == 0 ? position : id;
    }

    /**
     * Returns filled view for the item with corresponding image and name
     * at the given position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconControlAdapter$ViewHolder viewHolder = null;
        View view = convertView;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.cB, null);

            viewHolder = new IconControlAdapter$ViewHolder();
            viewHolder.iconView = (ImageView) view.findViewById(R.id.gx);
            viewHolder.titleView = (TextView) view.findViewById(R.id.oh);
            viewHolder.descriptionView = (TextView) view.findViewById(R.id.ec);
            viewHolder.infoView = (TextView) view.findViewById(R.id.hG);

            // These two views are hidden only when the row is inflated. Binding never shows them
            // again, so recycled rows keep them hidden.
            View w = view.findViewById(R.id.dY);
            if (w != null) {
                w.setVisibility(View.GONE);
            }

            w = view.findViewById(R.id.mZ);
            if (w != null) {
                w.setVisibility(View.GONE);
            }
            if (paddingEnabled) {
                w = view.findViewById(R.id.hH);
                if (w != null) {
                    // setPadding takes pixels, so this is 5 px on every side whatever the screen
                    // density.
                    w.setPadding(5, 5, 5, 5);
                }
            }

            // Icon width, height and side margins come from dimension resources, which scale with
            // density, unlike the padding above. They are applied once per inflated row.
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(resourcesHelper.getDimensionPixelSize(R.dimen.k),
                    resourcesHelper.getDimensionPixelSize(R.dimen.g));
            iconLayoutParams.setMargins(resourcesHelper.getDimensionPixelSize(R.dimen.i), 0, resourcesHelper.getDimensionPixelSize(R.dimen.h), 0);
            viewHolder.iconView.setLayoutParams(iconLayoutParams);

            view.setTag(viewHolder);
        } else {
            viewHolder = (IconControlAdapter$ViewHolder) view.getTag();
        }

        IconItem iconItem = iconItems.get(position);
        Drawable itemIcon = iconItem.getIcon();
        // Unlike the other adapters, this one does not null-check the holder's views, so the row
        // layout must contain the icon, title, description and info views.
        ImageView image = viewHolder.iconView;

        if (itemIcon != null) {
            image.setImageDrawable(itemIcon);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(iconItem.getTitle());

        // Sets device dependent font to text view
        WindowManager wm = (WindowManager) viewHolder.titleView.getContext().getSystemService(Context.WINDOW_SERVICE);
        // The screen width is compared with the WVGA width on each bind. The medium style and
        // colour are only ever applied here and never reset, so a reused row that received them
        // keeps them.
        if (DisplayType.WVGA.getWidth() > wm.getDefaultDisplay().getWidth()) {
            viewHolder.titleView.setTextAppearance(view.getContext(), android.R.style.TextAppearance_Medium);
            viewHolder.titleView.setTextColor(view.getContext().getResources().getColor(R.color.v));
        }

        String description = iconItem.getDescription();
        TextView descriptionTextView = viewHolder.descriptionView;

        // A null description hides the view, while an empty string keeps it visible but blank.
        if (description != null) {
            descriptionTextView.setText(description);
            descriptionTextView.setVisibility(View.VISIBLE);
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }

        viewHolder.infoView.setVisibility(View.GONE);

        return view;
    }
}
