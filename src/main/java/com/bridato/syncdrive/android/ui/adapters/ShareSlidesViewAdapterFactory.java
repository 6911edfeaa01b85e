package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudshare.visitors.ShareVisitor;

/**
 * Instances of this interface are responsible for creating instances of {@link ShareSlidesViewAdapter}
 */
public interface ShareSlidesViewAdapterFactory {
    /**
     * Creates and returns a new instance of {@link ShareSlidesViewAdapter}.
     *
     * @param pagingActivity
     *         The {@link PagingActivity} passed to the new adapter.
     * @param summaryGroups
     *         The list of summary groups.
     * @param shareVisitor
     *         The share visitor.
     * @param shId
     *         The string passed to the share visitor for each slide.
     * @param viewId
     *         The layout inflated for each slide.
     * @return Returns a new instance of {@link ShareSlidesViewAdapter} with the given parameters.
     */
    ShareSlidesViewAdapter createAdapter(final PagingActivity pagingActivity,
            final ResourceSummaryGroup[] summaryGroups, final ShareVisitor shareVisitor, final String shId,
            final int viewId);
}
