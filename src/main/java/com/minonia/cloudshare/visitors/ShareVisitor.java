package com.minonia.cloudshare.visitors;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudshare.helpers.HomeSharesViewHolder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.ResourceViewHolder;
import com.minonia.cloudshare.helpers.ShareDataItem;
import com.minonia.containers.ContainersViewHolder;

/**
 * Defines a visitor used to walk trough data records and produce the views
 * As the app can have table data based on same cursor containing different
 * items, or collections of items, just parse through them and produce the
 * available widgets for the specific application context.
 * <p>
 * Any localized displaying of items is done by the implementations.
 */
public interface ShareVisitor {

    /**
     * Visits a {@link ShareDescriptionItem} and "interprets" it.
     *
     * @param shareDescriptionItem the shareDescriptionItem parameter
     * @param holder               the CursorViewHolder parameter
     */
    void visitShareDescriptionItem(ShareDescriptionItem shareDescriptionItem, CursorViewHolder holder);

    /**
     * Visits a {@link ShareResourceDescriptionItem} and "interprets" it.
     *
     * @param shareResourceDescriptionItem the ShareResourceDescriptionItem parameter
     * @param holder                       the ResourceViewHolder parameter
     */
    void visitShareResourceDescriptionItem(ShareResourceDescriptionItem shareResourceDescriptionItem, ResourceViewHolder holder);

    /**
     * Visits a {@link ShareDataItem} and "interprets" it.
     *
     * @param dataItem the ShareDataItem parameter
     * @param holder   the HomeSharesViewHolder parameter
     */
    void visitShareDataItem(ShareDataItem dataItem, HomeSharesViewHolder holder);

    /**
     * Visits a {@link ResourceSummaryGroup} and "interprets" it.
     *
     * @param resourceSummaryGroup the resourceSummaryGroup parameter
     * @param viewHolder           the ContainersViewHolder parameter
     * @param tag                  the tag parameter
     */
    void visitResourceSummaryGroup(ResourceSummaryGroup resourceSummaryGroup, ContainersViewHolder viewHolder, String tag);

    /**
     * Set the OnResourceClickListener.
     *
     * @param onResourceClickListener the OnResourceClickListener.
     */
    void setOnResourceClickListener(final OnResourceClickListener onResourceClickListener);

    /**
     * Told when a resource group of a share row is clicked.
     */
    interface OnResourceClickListener {

        /**
         * @param item     the share whose row was clicked
         * @param position the index of the clicked group in the share's resource summary groups
         */
        void onResourceClick(ShareDescriptionItem item, int position);
    }
}
