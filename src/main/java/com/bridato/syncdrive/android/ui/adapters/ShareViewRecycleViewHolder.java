/*
 * Collects the child views of one share list item into a ShareViewHolder when the RecyclerView
 * holder is created, so they are looked up only once. The footer's layout params are passed
 * through the adapter's applyItemSize, and the tag argument can hide or rewire some views. Callers
 * read the views through getShareViewHolder and attach item clicks through setItemClickListener.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ShareViewHolder;
import com.bridato.syncdrive.android.ui.R;

public class ShareViewRecycleViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Filled only in the constructor and never replaced, so every call to getShareViewHolder
     * returns this same object.
     */
    private final ShareViewHolder shareViewHolder;

    public ShareViewRecycleViewHolder(CursorDescriptionItemAdapter cursorDescriptionItemAdapter, View view, String tag)
    {
        super(view);
        shareViewHolder = new ShareViewHolder();
        shareViewHolder.setRootView(view.findViewById(R.id.share_item_root));
        shareViewHolder.setThumbnailView((ImageView)view.findViewById(R.id.share_item_thumbnail));
        shareViewHolder.setSelectionView2(view.findViewById(R.id.share_item_selection));
        shareViewHolder.setBadgeView2((ImageView)view.findViewById(R.id.share_item_badge));
        shareViewHolder.setTitleView((TextView)view.findViewById(R.id.share_item_title));
        shareViewHolder.setSubtitleView((TextView)view.findViewById(R.id.share_item_subtitle));
        shareViewHolder.setFooterView(view.findViewById(R.id.share_item_footer));
        shareViewHolder.setOverlayView(view.findViewById(R.id.share_item_overlay));
        shareViewHolder.setDividerView(view.findViewById(R.id.share_item_divider));
        shareViewHolder.setShareIconView((ImageView)view.findViewById(R.id.share_item_share_icon));
        shareViewHolder.setStatusIconView((ImageView)view.findViewById(R.id.status_icon));
        shareViewHolder.setActionView2(view.findViewById(R.id.share_item_action));
        shareViewHolder.setDateView((TextView)view.findViewById(R.id.share_item_date));
        shareViewHolder.setSizeView((TextView)view.findViewById(R.id.share_item_size));
        // The footer's current layout params go through the adapter's applyItemSize and the result
        // is set back. The layout must contain share_item_footer, since its params are read here
        // without a null check.
        shareViewHolder.getFooterView().setLayoutParams(cursorDescriptionItemAdapter.applyItemSize(shareViewHolder.getFooterView().getLayoutParams()));
        // For the SHARE_BY_ME tag, the divider and date are hidden. The thumbnail
        // replaces the selection view set above, and the root view is cleared.
        if("SHARE_BY_ME".equals(tag))
        {
            // The divider and date are checked for null, so a layout without them can still use
            // this tag without failing.
            if (shareViewHolder.getDividerView() != null) {
                shareViewHolder.getDividerView().setVisibility(View.GONE);
            }
            shareViewHolder.setSelectionView2(shareViewHolder.getThumbnailView());
            if (shareViewHolder.getDateView() != null) {
                shareViewHolder.getDateView().setVisibility(View.GONE);
            }
            shareViewHolder.setRootView(null);
        }
    }

	public final ShareViewHolder getShareViewHolder()
    {
        return shareViewHolder;
    }

    /**
     * The listener goes on the overlay view, not on the item root. If the layout has no overlay,
     * the call does nothing and the listener is not kept.
     */
    public final void setItemClickListener(android.view.View.OnClickListener listener)
    {
        if (shareViewHolder.getOverlayView() != null) {
            shareViewHolder.getOverlayView().setOnClickListener(listener);
        }
    }
}
