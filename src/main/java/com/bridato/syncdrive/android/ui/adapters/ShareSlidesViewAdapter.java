/*
 * Presents an array of ResourceSummaryGroup objects as slides. Each view is inflated from the
 * layout id given at construction and filled by the visitor's visitResourceSummaryGroup, with
 * sourceKey passed on every call. getItem returns the position and every id is 0. Without a
 * visitor, getView returns whatever view it was given.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.DescriptionItemHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.minonia.android.ui.adapters.SlidesAdapter;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.util.Log;

public class ShareSlidesViewAdapter extends AbstractBaseAdapter implements SlidesAdapter {
    private final ShareVisitor visitor;

    /**
     * May be null, which makes the adapter empty.
     */
    private final ResourceSummaryGroup[] summaryGroups;

    private final String sourceKey;

    private final DescriptionItemHelper itemHelper;

    private final int layoutResId;

    private final PagingActivity pagingActivity;

    private final LayoutInflater inflater;

    /**
     * Protected, so only subclasses and code in this package, such as
     * ShareSlidesViewAdapterFactoryImpl, create instances. getActivity() is called here for the
     * inflater, so it must return an activity at construction.
     */
    protected ShareSlidesViewAdapter(final Context context, final Log log, final ApiConfigManager configManager,
                final ResourceSummaryGroup[] summaryGroups, final ShareVisitor visitor, final String sourceKey,
                final DescriptionItemHelper itemHelper, final PagingActivity pagingActivity, final int layoutResId) {
        super(context, log, configManager);
        this.pagingActivity = pagingActivity;
        this.summaryGroups = summaryGroups;
        this.itemHelper = itemHelper;
        this.sourceKey = sourceKey;
        this.visitor = visitor;
        this.inflater = LayoutInflater.from(this.pagingActivity.getActivity().getApplicationContext());
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return summaryGroups == null ? 0 : summaryGroups.length;
    }

    @Override
    public Object getItem(final int position) {
        // Returns the position itself as an Integer, not a group.
        return position;
    }

    @Override
    public long getItemId(final int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View result = convertView;
        if (visitor != null) {
            ViewHolder viewHolder = null;
            // a recycled view is reused only when its holder has no item attached
            if (result != null && (viewHolder = (ViewHolder) result.getTag()).getItem() == null) {
                if (viewHolder.iconView != null) {
                    viewHolder.iconView.setTag(null);
                }
            } else {
                viewHolder = null;
            }
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                if (inflater == null) {
                    // With no inflater, the passed-in view, possibly null, is returned unbound.
                    return result;
                }
                result = inflater.inflate(layoutResId, parent, false);
                final ImageView iconView = (ImageView) result.findViewById(R.id.item_thumbnail);
                // New rows start with the placeholder image and visible details until the visitor
                // fills them.
                iconView.setImageResource(R.drawable.thumbnail_placeholder);
                viewHolder.iconView = iconView;
                result.findViewById(R.id.item_details).setVisibility(View.VISIBLE);
                viewHolder.setSecondaryText((TextView) result.findViewById(R.id.item_text));
                viewHolder.setFooterText((TextView) result.findViewById(R.id.item_footer));
                viewHolder.setBadgeView((ImageView) result.findViewById(R.id.item_badge));
                result.setTag(viewHolder);
            }
            // The visitor fills the holder's views from this group, then
            // updateDescriptionVisibility runs on the filled holder.
            visitor.visitResourceSummaryGroup(summaryGroups[position], viewHolder, sourceKey);
            DescriptionItemHelper.updateDescriptionVisibility(viewHolder);
        }
        return result;
    }

    @Override
    public final String getType() {
        // Fixed type name reported through SlidesAdapter.
        return "SHARE";
    }
}
