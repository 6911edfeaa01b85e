/*
 * Binds a list of cloud storage files and folders into RecyclerView rows and turns taps on those
 * rows into either item clicks or multi-selection changes. bindItem fills each row's title,
 * details text, thumbnail and play icon according to whether the item is a file or a folder and
 * what type of file it is. ViewHolder sends taps, long presses and selection refreshes through the
 * shared MultiSelector and the optional OnItemClickListener. The adapter and every holder read the
 * same selectionMode flag and MultiSelector, so the layout and the checkbox or badge shown both
 * follow that shared state. setSelectionMode changes the flag and rebinds every row.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.thumbnails.FileThumbnailLoader;
import com.bridato.syncdrive.android.ui.adapters.groupspace.thumbnails.ThumbnailResponseHandler;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.pdstorage.media.EPDSystemAttributesKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.util.Log;

import java.io.File;
import java.util.Date;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;

public class GroupspaceContentAdapter extends CloudSdkListAdapter {

    private static final String LOG_PREFIX = GroupspaceContentAdapter.class.getSimpleName() + " - ";

    /**
     * May be null; every holder callback checks it before calling, so rows work without a
     * listener.
     */
    protected GroupspaceContentAdapter.OnItemClickListener itemClickListener;
    final MultiSelector multiSelector;
    /**
     * Decides the row layout in onCreateViewHolder and, in bindItem and setSelectable, whether the
     * badge, the name and the checkbox are shown.
     */
    boolean selectionMode;

    protected Context context2;
    protected CloudSdkHelper cloudSdkHelper;
    final ThumbnailResponseHandler thumbnailResponseHandler;
    final FileThumbnailLoader fileThumbnailLoader;

    /**
     * Zero means no override; bindItem resizes the thumbnail container only when this is positive.
     */
    private int thumbnailSize = 0;
    protected int thumbnailDimension;

    @Inject
    public Log mLog;
    @Inject
    public ApiConfigManager mApiConfigManager;

    @Inject
    protected PlaylistThumbnailHelper mPlaylistThumbnailHelper;

    @Inject
    public ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;

    @Inject
    PackageNameHelper mPackageNameHelper;

    @Inject
    Converter mConverter;

    public GroupspaceContentAdapter(Context context, PackageNameHelper packageNameHelper,
            CloudSdkHelper cloudSdkHelper, MultiSelector multiSelector,
            boolean selectionMode) {
        super(context, packageNameHelper);
        this.context2 = context;
        // Must run before the loader below is built, because that constructor receives the
        // injected mLog, mApiConfigManager and thumbnail fields, which are still null until
        // injection.
        SyncDriveApplication.getInstance().inject(this);
        this.thumbnailDimension = context.getResources().getDimensionPixelSize(R.dimen.w);
        this.cloudSdkHelper = cloudSdkHelper;

        this.multiSelector = multiSelector;
        this.selectionMode = selectionMode;

        new StringBuilder().append(LOG_PREFIX)
                .append("FileAdapter - thumbnail size = ")
                .append(thumbnailDimension);

        // Built once per adapter and shared by every row bound afterwards.
        thumbnailResponseHandler = new ThumbnailResponseHandler(mLog, null);
        fileThumbnailLoader = new FileThumbnailLoader(mLog, mApiConfigManager,
                mThumbnailCacheManagerProvider, new ShareIconsHelper(), null,
                mPlaylistThumbnailHelper);
    }

    /**
     * Does not trigger a rebind, so rows already on screen keep their old size until they are
     * bound again.
     */
    public final void setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    /**
     * Indexes straight into the parent's item list with no range check.
     */
    public final IPDItem getItem2(int i) {
        return super.getItems().getItem(i);
    }

    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Rebinds every visible row so the new mode's badge, name and checkbox visibility take
        // effect.
        notifyDataSetChanged();
    }

    public final void setOnItemClickListener(GroupspaceContentAdapter.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Holders whose layout has no selection icon are left untouched; otherwise a selected item
     * shows the icon in its selected state and an unselected one hides it entirely.
     */
    protected static void updateSelectionState(GroupspaceContentAdapter.ViewHolder holder,
            boolean isItemSelected) {
        if (holder.getSelectionIcon() != null) {
            holder.getSelectionIcon().setVisibility(View.VISIBLE);

            if (isItemSelected) {
                holder.getSelectionIcon().setVisibility(View.VISIBLE);
                holder.getSelectionIcon().setSelected(true);
            } else {
                holder.getSelectionIcon().setSelected(false);
                holder.getSelectionIcon().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int resId;
        // The layout is fixed when the holder is created, so a holder keeps it for its whole life
        // even if the mode changes later.
        if (selectionMode) {
            resId = R.layout.bn;
        } else {
            resId = R.layout.bo;
        }

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(resId, parent, false);

        return new ViewHolder(this, itemView, multiSelector);
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder holder, int position, IPDItem item) {
        GroupspaceContentAdapter.ViewHolder itemholder = (GroupspaceContentAdapter.ViewHolder) holder;
        // Recycled holders still carry the previous item's text until the title is set again at
        // the end.
        itemholder.getTitleView().setText("");

        final String name;
        final String filename;
        final ImageView imageView = itemholder.getThumbnailView();

        // Stays null for folders, and the name-visibility check further down relies on that to
        // show folder names.
        String mimetype = null;

        long size;
        String unitTxt;
        CharSequence dateString;
        String sizeAndDate;
        // Hidden by default because holders are recycled; only video files turn it back on.
        itemholder.getPlayIcon().setVisibility(View.GONE);

        if (item instanceof IPDFileItem) {
            IPDFileItem file = (IPDFileItem) item;
            // The shown name comes from the last segment of the local path, so "/a/b/photo.JPG"
            // becomes "photo.JPG".
            filename = new File(file.getLocalPath()).getName();

            size = file.getSize();
            unitTxt = Converter.toUnitValue(size).toString().toUpperCase();

            // Prefers the creation date attribute and falls back to the last-modified time when it
            // is missing; a value stored as another type would throw here.
            Date date = (Date)file.getSystemAttributes().get(EPDSystemAttributesKey.CREATION_DATE);
            long itemDate;
            if (date != null) {
               itemDate = date.getTime();
            } else {
               itemDate = item.getLastModifiedDate();
            }
            // Uses minute resolution and switches from relative wording to an absolute date once
            // the time is more than a week in the past.
            dateString = DateUtils.getRelativeDateTimeString(context2,
                    itemDate,
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.WEEK_IN_MILLIS, 0);
            sizeAndDate = String.format("%s-%s", unitTxt, dateString);
            itemholder.getDetailsView().setText(sizeAndDate);

            // "photo.JPG" gives "JPG", which is lower-cased to "jpg" so upper- and lower-case
            // extensions look up the same MIME type.
            String fileext = FilenameUtils.getExtension(filename);
            if (TextUtils.isEmpty(fileext)) {
                fileext = "";
            } else {
                fileext = fileext.toLowerCase();
            }
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileext);
            // An unknown extension yields null from the map, so it is replaced with "" and such a
            // file matches neither the image nor the video branch.
            mimetype = mimetype == null ? "" : mimetype;

            if (mimetype.startsWith("image")) {

                String resolution;
                // If a dimension attribute is not an Integer, the cast throws before the details
                // are reset, so the row keeps the size-and-date text set above.
                try {

                    Integer width = (Integer)file.getSystemAttributes().
                            get(EPDSystemAttributesKey.WIDTH);
                    Integer height = (Integer)file.getSystemAttributes().
                            get(EPDSystemAttributesKey.HEIGHT);

                    // Images drop the date: size alone first, then, when both dimensions exist,
                    // size and resolution, e.g. width 1920 and height 1080 add "1920x1080".
                    itemholder.getDetailsView().setText(String.format("%s", unitTxt));
                    if (width != null && height != null) {
                        resolution = String.format("%dx%d", width, height);
                        sizeAndDate = String.format("%s-%s", unitTxt, resolution);
                        itemholder.getDetailsView().setText(sizeAndDate);
                    }
                } catch (Exception e){
                    // Unreadable dimensions leave the size-only details text.
                }
            } else if (mimetype.startsWith("video")) {
                itemholder.getPlayIcon().setVisibility(View.VISIBLE);
            }
            name = filename;
            // The shared loader fills the thumbnail for every file, whatever its type.
            fileThumbnailLoader.setThumbnail(file, imageView, thumbnailResponseHandler, true);
        } else {
            // Any item that is not a file is cast to a folder, so the list may only hold those two
            // kinds of item.
            IPDFolderItem folder = (IPDFolderItem) item;
            imageView.setImageResource(R.drawable.E);
            name = folder.getName();
            size = Long.valueOf(folder.getSize()).longValue();
            unitTxt = Converter.toUnitValue(size).toString().toString();

            // Fixed pattern with a 12-hour clock and an AM/PM marker; the result is never empty,
            // so the first-character upper-casing below cannot fail on charAt(0).
            CharSequence date = DateFormat.format("dd/MM/yy hh:mm a", item.getLastModifiedDate());
            dateString = String.valueOf(date.charAt(0)).toUpperCase() +
                    date.subSequence(1, date.length());

            sizeAndDate = String.format("%s-%s", unitTxt, dateString);
            itemholder.getDetailsView().setText(sizeAndDate);
            itemholder.getThumbnailView().setVisibility(View.VISIBLE);

        }
        // In selection mode every row shows the badge and hides the name, whatever the item type.
        if (selectionMode) {
            itemholder.getBadgeView().setVisibility(View.VISIBLE);
            itemholder.getNameView().setVisibility(View.GONE);
        } else {
            // getHeight() is 0 before the first layout pass, so freshly created rows always get
            // the override. The new params are LinearLayout ones, so the container's parent must
            // be a LinearLayout.
            if (thumbnailSize > 0 && itemholder.getThumbnailContainer().getHeight() != thumbnailSize) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                itemholder.getThumbnailContainer().setLayoutParams(params);
            }
            itemholder.getBadgeView().setVisibility(View.GONE);
            // Image and video rows hide the name and let the thumbnail stand for them; folders
            // (null MIME type) and other files show it.
            if (mimetype != null
                    && (mimetype.startsWith("image") || mimetype.startsWith("video"))) {

                itemholder.getNameView().setVisibility(View.GONE);
            } else {
                itemholder.getNameView().setVisibility(View.VISIBLE);
            }
        }

        // getName() also strips any path part from folder names, and both the title and the name
        // views get the same text.
        itemholder.getTitleView().setText(new File(name).getName());
        itemholder.getNameView().setText(new File(name).getName());
    }

    /**
     * Looks up each row's views once and handles that row's click, long-press and selection
     * refresh itself.
     */
    public static class ViewHolder extends SwappingHolder implements View.OnClickListener,
            View.OnLongClickListener {
        final GroupspaceContentAdapter adapter;
        private final TextView titleView;
        private final TextView nameView;
        private final ImageView thumbnailView;
        private final ImageView selectionIcon;
        private final CheckBox checkBox;
        private final View badgeView;
        private final View thumbnailContainer;
        private final ImageView playIcon;
        private final TextView detailsView;

        public ViewHolder(GroupspaceContentAdapter itemAdapter, View itemView,
                MultiSelector multiSelector) {
            super(itemView, multiSelector);
            adapter = itemAdapter;
            titleView = (TextView) itemView.findViewById(R.id.nO);
            nameView = (TextView) itemView.findViewById(R.id.nP);
            thumbnailView = (ImageView) itemView.findViewById(R.id.gy);
            selectionIcon = (ImageView) itemView.findViewById(R.id.ma);
            checkBox = (CheckBox) itemView.findViewById(R.id.cs);
            badgeView = itemView.findViewById(R.id.hJ);
            thumbnailContainer = itemView.findViewById(R.id.fL);
            playIcon = (ImageView) itemView.findViewById(R.id.gS);
            detailsView = (TextView) itemView.findViewById(R.id.nb);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            setSelectionModeBackgroundDrawable(getSelectionModeBackgroundDrawable());
        }

        @Override
        public void onClick(View v) {
            // While the MultiSelector is selectable, a tap toggles this row's selection, the
            // checkbox mirrors the new state, and the listener hears only that the selection
            // changed.
            if (adapter.multiSelector.isSelectable()) {
                adapter.multiSelector.tapSelection(this);
                int position = getAdapterPosition();
                getItemId();
                checkBox.setChecked(adapter.multiSelector.isSelected(position, getItemId()));
                if (adapter.itemClickListener != null) {
                    GroupspaceContentAdapter.OnItemClickListener listener = adapter.itemClickListener;
                    v.getTag();
                    adapter.multiSelector.isSelected(position, getItemId());
                    listener.onSelectionChanged();
                }
            } else {
                if (adapter.itemClickListener != null) {
                    int position = getAdapterPosition();
                    // getAdapterPosition() is negative while the holder is detached or its
                    // position is still pending, so such taps are dropped.
                    if (position >= 0) {
                        IPDItem item = adapter.getItems().getItem(position);
                        adapter.itemClickListener.onItemClick(item);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int clickedPos = getAdapterPosition();
            if (clickedPos >= 0) {
                adapter.getItems().getItem(clickedPos);
            }
            // The listener decides whether a long press starts action mode; without a listener the
            // press is not consumed, so Android may still deliver it as an ordinary click.
            boolean isActionModeInitiated = adapter.itemClickListener != null
                    && adapter.itemClickListener.onItemLongClick();
            if (isActionModeInitiated) {
                int pos = getAdapterPosition();
                if (pos >= 0) {
                    // Marks this row selected by position with item id 0, then refreshes every
                    // holder so each one re-runs setSelectable and updates its checkbox or icon.
                    adapter.multiSelector.setSelected(pos, 0L, true);
                    adapter.multiSelector.refreshAllHolders();
                    if (adapter.itemClickListener != null) {
                        adapter.itemClickListener.onSelectionChanged();
                    }
                } else {
                    // Get position error check. Call the click handler to set the pos properly.
                    final Runnable actionSelect = new Runnable() {
                        @Override
                        public void run() {
                            // When the position is not known yet, a posted click runs after the
                            // pending layout, and by then the selector is normally selectable, so
                            // the tap path selects the row.
                            v.performClick();
                        }
                    };
                    v.post(actionSelect);
                }
            }
            // Returning true consumes the press, so Android does not also deliver it as an
            // ordinary click.
            return isActionModeInitiated;
        }

        @Override
        public final void setSelectable(boolean isActivable) {
            super.setSelectable(isActivable);
            if (adapter.selectionMode) {
                if (adapter.multiSelector.isSelectable()) {
                    checkBox.setVisibility(View.VISIBLE);
                    int position = getAdapterPosition();
                    getItemId();
                    checkBox
                            .setChecked(adapter.multiSelector.isSelected(position, getItemId()));
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            } else {
                checkBox.setVisibility(View.GONE);
                int position = getAdapterPosition();
                getItemId();
                GroupspaceContentAdapter
                        .updateSelectionState(this, adapter.multiSelector.isSelected(position, getItemId()));
            }
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final ImageView getThumbnailView() {
            return thumbnailView;
        }

        public final ImageView getSelectionIcon() {
            return selectionIcon;
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final View getBadgeView() {
            return badgeView;
        }

        public final View getThumbnailContainer() {
            return thumbnailContainer;
        }

        public final ImageView getPlayIcon() {
            return playIcon;
        }

        public final TextView getDetailsView() {
            return detailsView;
        }
    }

    /**
     * onItemLongClick returns whether action mode started, onSelectionChanged follows every
     * toggle, and onItemClick receives the tapped item when no selection is active.
     */
    public interface OnItemClickListener {

        void onSelectionChanged();

        boolean onItemLongClick();

        void onItemClick(IPDItem item);

    }
}
