/*
 * List adapter whose position 0 is a fixed header title; every later position is an item from a
 * DynamicListsPagingMechanism, offset by one. The constructor builds the query: the given item
 * type, sorted by versionCreated descending, mode 1. It then creates the mechanism with itself as
 * the callback target and starts the first load. Load callbacks and refresh only call
 * notifyDataSetChanged, and rows whose item has not loaded yet render blank. After release, the
 * methods that read the mechanism without a check must not be called.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback.ProgressAction;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

public class AlbumsListAdapter extends AbstractBaseAdapter implements PagingAdapter {

    private final ResourcesHelper resourcesHelper;
    private final LayoutInflater layoutInflater;
    private final String allItemsTitle;
    private final String headerTitle;
    private DynamicListsPagingMechanism pagingMechanism;

    @Override
    public final void onPageLoaded(boolean isNewData, int page, DescriptionContainer result,
            boolean isRefreshForced) {
        // Any load result, whatever its flags, just redraws the list.
        notifyDataSetChanged();
    }

    @Override
    public final void refresh() {
        notifyDataSetChanged();
    }

    public final void reload() {
        DynamicListsPagingMechanism paging = pagingMechanism;
        pagingMechanism.reload();
    }

    @Override
    public final void onLoadError(Exception e, boolean isRefresh) {
        // A load error is handled the same way, with a redraw and nothing else.
        notifyDataSetChanged();
    }

    @Override
    public final boolean onProgressAction(ProgressAction action, String text, Object extra) {
        // Every progress action is reported as handled.
        return true;
    }

    public AlbumsListAdapter(Context appContext, Log log, ApiConfigManager config, ResourcesHelper helper,
            DynamicListsPagingMechanismFactory dynamicListsPagingMechanismFactory,
            PagingActivity pagingActivity, String queryType) {
        super(appContext, log, config);
        resourcesHelper = helper;
        allItemsTitle = pagingActivity.getActivity().getString(R.string.af);
        ListQueryDto query = new ListQueryDto();
        query.setTypeOfItem(queryType);
        SortInfoDto sortOrder = new SortInfoDto();
        sortOrder.setField("versionCreated");
        sortOrder.setSortType("desc");
        query.setSorting(sortOrder);
        query.setMode(1);
        layoutInflater = LayoutInflater.from(pagingActivity.getActivity()
                .getApplicationContext());
        // The header title depends only on whether queryType is exactly COLLECTIONS.
        int titleRes = "COLLECTIONS".equals(queryType) ? R.string.dk : R.string.dj;
        headerTitle = pagingActivity.getActivity().getString(titleRes);
        pagingMechanism = dynamicListsPagingMechanismFactory.create(pagingActivity, this, query, false, true);
        pagingMechanism.disableAutoReload(false);
        // The first load starts here, so callers need not call reload after construction.
        pagingMechanism.reload();
    }

    @Override
    public Object getItem(int position) {
        // Example: position 0 gives the header title and position 4 gives the collection name of
        // item 3.
        return position == 0 ? headerTitle : getCollectionName(position - 1);
    }

    private String getCollectionName(int position) {
        String result = null;
        DescriptionItem item = pagingMechanism.getItem(position);
        if (item != null) {
            result = item.getCollectionName();
        }
        // Falls back to allItemsTitle both for an item that is not loaded and for a loaded item
        // with no collection name.
        if (result == null) {
            result = allItemsTitle;
        }
        return result;
    }

    @Override
    public int getCount() {
        // Uses the total count, not the loaded count, so there is a row for every item the
        // mechanism knows of. Rows stay blank until their page arrives.
        return pagingMechanism.getTotalCount() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is a resource id picked by file type, so all items of one type share an id. The
        // header and any unloaded or unrecognised item get this default. peekItem is used here
        // instead of getItem. Example: a PICTURE at position 2 yields R.id.hq.
        long id = R.id.hr;
        if (position == 0) {
            return id;
        }
        DescriptionItem item = pagingMechanism.peekItem(position - 1);
        if (item != null) {
            String fileType = item.getFileType();
            if ("PICTURE".equals(fileType)) {
                id = R.id.hq;
            } else if ("GALLERY".equals(fileType)) {
                id = R.id.hm;
            } else if ("SONG".equals(fileType)) {
                id = R.id.hp;
            } else if ("MOVIE".equals(fileType)) {
                id = R.id.ho;
            }
        }
        return id;
    }

    public final DescriptionItem getItemAt(int position) {
        DescriptionItem result =
                position == 0 ? new DescriptionItem() : pagingMechanism.getItem(position - 1);
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        // A recycled row is reused only if it carries a ViewHolder tag. Otherwise a new row is
        // inflated, and its icon is sized and spaced from dimension resources.
        if (convertView == null || convertView.getTag() == null) {
            view = layoutInflater.inflate(R.layout.bU, null);
            RelativeLayout.LayoutParams params;
            holder = new ViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.gx);
            holder.setSecondaryText((TextView) view.findViewById(R.id.oh));
            params = new RelativeLayout.LayoutParams(resourcesHelper.getDimensionPixelSize(R.dimen.k),
                    resourcesHelper.getDimensionPixelSize(R.dimen.g));
            params.setMargins(resourcesHelper.getDimensionPixelSize(R.dimen.i), 0,
                    resourcesHelper.getDimensionPixelSize(R.dimen.h), 0);
            holder.iconView.setLayoutParams(params);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        String title = null;
        if (position == 0) {
            title = headerTitle;
            if (holder.getTitleView() != null) {
                holder.getTitleView().setText(title);
            }
            if (holder.iconView != null) {
                holder.iconView.setImageResource(R.drawable.ap);
            }
        } else {
            DescriptionItem item = pagingMechanism.getItem(position - 1);
            // An unloaded item clears the row's text and icon.
            if (item != null) {
                title = item.getDisplayedTitle();
                holder.getTitleView().setText(title);
                holder.iconView.setImageResource(R.drawable.b);
            } else {
                if (holder.getTitleView() != null) {
                    holder.getTitleView().setText("");
                }
                if (holder.iconView != null) {
                    holder.iconView.setImageDrawable(null);
                }
            }
        }
        return view;
    }

    public final void release() {
        // Setting the field to null makes a second call a no-op. getCount, getItem and getView
        // must not run afterwards, because they use the mechanism unchecked.
        if (pagingMechanism != null) {
            pagingMechanism.release();
            pagingMechanism = null;
        }
    }

    @Override
    public final void onPageSelected(int selected) {
    }

    @Override
    public final String[] getItemNames(int position) {
        return null;
    }

    @Override
    public final int indexOfItem(AbstractDescriptionItem item) {
        // Item lookup is not supported here and always reports not found.
        return -1;
    }
}
