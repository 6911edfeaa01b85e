package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.ui.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This is a custom adapter representing a floating context menu. It can be used to create a menu that is automatically updated when refreshVisibleItems is called.
 */
public class FloatingMenuAdapter extends BaseAdapter {

    /**
     * Field containing all the menu items currently used in this adapter.
     */
    protected ArrayList<FloatingMenuAdapter$FloatingMenuItem> menuItems = new ArrayList<FloatingMenuAdapter$FloatingMenuItem>();

    /**
     * Field containing all the visible menu items in this adapter.
     */
    protected Vector<FloatingMenuAdapter$FloatingMenuItem> visibleItems = new Vector<FloatingMenuAdapter$FloatingMenuItem>();

    /**
     * One id per row position, applied only when a row is freshly inflated. Positions index this
     * array directly, so the menu can show at most eleven rows.
     */
    private int[] menuItemIds = {R.id.go, R.id.gr, R.id.gq, R.id.gm, R.id.gl, R.id.gt, R.id.gu, R.id.gs, R.id.gn, R.id.gv, R.id.gp};

    private Context context;

    protected LayoutInflater inflater;

    /**
     * Constructor of this adapter, it will require a Context and an Inflater.
     * @param context Context where the inflater was created (Used to retreiver resources)
     * @param inflater Inflater that will be used to create the views
     */
    public FloatingMenuAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    /**
     * This method will clear the visible items and call the isVisible method again for every menu item.
     * After updating the content of the menu, it will update the view.
     */
    public final void refreshVisibleItems() {
        // Rebuilt from scratch, so visible rows keep the order in which items were added, and
        // every callback is asked again on each refresh.
        visibleItems.clear();
        for (int i = 0; i < menuItems.size(); i++) {
            FloatingMenuAdapter$FloatingMenuItem item = menuItems.get(i);
            if (item.isVisible()) {
                visibleItems.add(item);
            }
        }
        // getCount and getItem read only visibleItems. Items added through addItem stay hidden
        // until this method runs.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Hidden items take no position, so positions count visible items only.
        return visibleItems.size();
    }

    @Override
    public Object getItem(final int position) {
        // Avoid an ArrayIndexOutOfBoundsException for positions past the visible items
        return (position < getCount()) ? visibleItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions past the visible items report id -1 instead of throwing.
        FloatingMenuAdapter$FloatingMenuItem item = (FloatingMenuAdapter$FloatingMenuItem) getItem(position);
        if (item != null) {
            return item.getItemId();
        }
        return -1;
    }

    /**
     * This method will add a new item to the end of the adapter with a title and an id.
     * @param id The id of the item
     * @param title The title of the item
     * @param defaultIconRes the resource id of the icon file to use in the menu
     * @param alternateIconRes the resource id of the icon alternate file to use in the menu
     * @param itemIface callback for the item
     * @param showIndicator whether the item's indicator is shown
     */
    public final void addItem(int id, String title, int defaultIconRes, int alternateIconRes, FloatingMenuAdapter.FloatingMenuItemInterface itemIface, boolean showIndicator) {
        FloatingMenuAdapter$FloatingMenuItem item = new FloatingMenuAdapter$FloatingMenuItem(this, id, title, defaultIconRes, alternateIconRes, itemIface, showIndicator);
        // This does not refresh the visible list; call refreshVisibleItems afterwards.
        menuItems.add(item);
    }

    @Override
    public boolean isEnabled(int position) {
        FloatingMenuAdapter$FloatingMenuItem item = (FloatingMenuAdapter$FloatingMenuItem) getItem(position);
        if (item != null) {
            return item.isEnabled();
        }
        // Out-of-range positions count as enabled.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if it carries a holder tag; otherwise a new row is
        // inflated.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            // Inflated without a parent, so the row gets explicit list layout params further down.
            convertView = inflater.inflate(R.layout.dB, null);
            holder.setMenuView(convertView.findViewById(R.id.hX));
            holder.iconView = (ImageView) convertView.findViewById(R.id.lJ);
            holder.setSecondaryText((TextView) convertView.findViewById(R.id.lK));
            holder.setActionView(convertView.findViewById(R.id.iW));
            holder.setPrimaryText((TextView) convertView.findViewById(R.id.iX));
            holder.setSizeText((TextView) convertView.findViewById(R.id.mb));
            // The id is taken from the position at first inflation. A recycled row keeps that id
            // even when it is later bound to another position.
            holder.getMenuView().setId(menuItemIds[position]);
            convertView.setTag(holder);
        }
        FloatingMenuAdapter$FloatingMenuItem item = (FloatingMenuAdapter$FloatingMenuItem) getItem(position);
        if (item != null) {
            //Setting up the item's icon according to the "checked" state of the item
            if (item.isChecked()) {
                // An icon resource of -1 means no icon. The image is cleared so a recycled row
                // does not keep the previous item's icon.
                if (item.getAlternateIconRes() != -1) {
                    if (holder.iconView != null) {
                        holder.iconView.setImageResource(item.getAlternateIconRes());
                    }
                } else {
                    if (holder.iconView != null) {
                        holder.iconView.setImageDrawable(null);
                    }
                }
                if (!item.isEnabled()) {
                    // Disabled rows use the same title color whether checked or not. Enabled rows
                    // use one color when checked and another when unchecked.
                    holder.getTitleView().setTextColor(context.getResources().getColor(R.color.n));
                } else {
                    holder.getTitleView().setTextColor(context.getResources().getColor(R.color.B));
                }
            } else { //Default icon
                if (item.getDefaultIconRes() != -1) {
                    if (holder.iconView != null) {
                        holder.iconView.setImageResource(item.getDefaultIconRes());
                    }
                } else {
                    if (holder.iconView != null) {
                        holder.iconView.setImageDrawable(null);
                    }
                }
                if (!item.isEnabled()) {
                    holder.getTitleView().setTextColor(context.getResources().getColor(R.color.n));
                } else {
                    holder.getTitleView().setTextColor(context.getResources().getColor(R.color.C));
                }
            }

            //Setting up the item's indicator
            if (item.isShowIndicator()) {
                holder.getSizeText().setVisibility(View.VISIBLE);
            } else {
                holder.getSizeText().setVisibility(View.GONE);
            }

            //Setting up the item's number indicator
            int badgeCount = item.getBadgeCount();
            // Zero or negative hides the badge, including the -1 returned when an item has no
            // callback.
            boolean isBadgeVisible = (badgeCount > 0);
            if (isBadgeVisible) {
                holder.getActionView().setVisibility(View.VISIBLE);
                holder.getPrimaryText().setText(String.valueOf(badgeCount));
            } else {
                holder.getActionView().setVisibility(View.GONE);
            }

            //Setting up the item's text
            if (holder.getTitleView() != null) {
                // Only an exact empty string hides the title. A null title is not equal to "", so
                // it is passed to setText and left visible.
                if (!"".equals(item.getTitle())) {
                    holder.getTitleView().setText(item.getTitle());
                    holder.getTitleView().setVisibility(View.VISIBLE);
                } else {
                    holder.getTitleView().setVisibility(View.GONE);
                }
            }

            //Set the row height from the dimension resource
            int height = (int) context.getResources().getDimension(R.dimen.t);
            // The dimension is in pixels and truncated to int, e.g. 48.7 becomes 48.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        }

        // For a position with no item, the row is returned without being bound.
        return convertView;
    }

    /**
     * Callback queried by the item id given to addItem. isVisible is asked on every
     * refreshVisibleItems, and isChecked and getBadgeCount on every row bind.
     */
    public interface FloatingMenuItemInterface {

       /**
        * Return whether this item should be displayed in the list or not.
        * @param id The id of this item
        * @return true if the item should be added to the menu, false otherwise
        */
       boolean isVisible(int id);

       /**
        * Return the counter that must be displayed on the right side of this item.
        * @param id The id of this item
        * @return the number to show on this item, -1 if not number should be shown.
        */
       int getBadgeCount(int id);

       /**
        * Return whether this item is checked or not.
        * @param id The id of this item
        * @return true if the item is checked, false otherwise
        */
       boolean isChecked(int id);

    }
}
