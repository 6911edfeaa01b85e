/*
 * Shows one groupspace as a list card: its name, a subtitle with relative modification time,
 * participant count and used size, up to four file thumbnail buttons with a count badge, and a
 * selection checkbox. create inflates the layout, and the fluent setters must supply the config
 * manager, cache provider, playlist helper and click listener before bind runs, because bind hands
 * those fields to each new FileThumbnailListener. bind starts an asynchronous file search whose
 * first page reaches FileThumbnailListener, which hides the buttons, fills thumbnails and resets
 * the badge. Clicks go to the MultiSelector in selection mode and otherwise to the
 * OnItemClickListener with the item that bind stored as the view tag.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.minonia.cloudsdk.utils.units.ByteUnit;
import com.bridato.syncdrive.android.model.util.UnitValuePair;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.thumbnails.FileThumbnailLoader;
import com.bridato.syncdrive.android.ui.adapters.groupspace.thumbnails.ThumbnailResponseHandler;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.util.Log;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * View holder for groupspace thumbnail. Asynchronously loads thumbnail for
 * the groupspace based on its contents.
 */
public class GroupspaceCoverViewHolder extends SwappingHolder implements View.OnClickListener, View.OnLongClickListener {
    private final static String logTag = GroupspaceCoverViewHolder.class.getSimpleName() + " - ";
    /**
     * Layout that create inflates; it must contain every view id looked up in the constructor.
     */
    public static final int layoutId = R.layout.bB;

    final Context context;
    private final Log log;
    protected final ImageView thumbnailView;
    protected final TextView titleView;
    protected final TextView subtitleView;
    /**
     * Four buttons in fixed order; the last one also supplies the blurred backdrop for the count
     * badge.
     */
    protected final ImageButton[] actionButtons;
    /**
     * Only the last entry is read, through getLastBadgeView.
     */
    protected final TextView[] badgeViews;
    protected final CheckBox checkBox;
    protected final MultiSelector multiSelector;
    private final ThumbnailResponseHandler thumbnailResponseHandler;
    protected View actionView;
    protected GroupspacesAdapter.OnItemClickListener itemClickListener;

    /**
     * These three stay null until their setters run and are passed unchanged to
     * FileThumbnailListener in bind.
     */
    private ApiConfigManager apiConfigManager;
    private PlaylistThumbnailHelper playlistThumbnailHelper;
    private ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    final CloudSdkHelper cloudSdkHelper = new CloudSdkHelper();


    /**
     * The handler keeps this reference itself, while bind reads its current value with get(), so a
     * value stored later reaches the handler but not listeners already created.
     */
    private final AtomicReference<ThumbnailShadowsUtils> shadowsUtilsRef = new AtomicReference<ThumbnailShadowsUtils>();

    /**
     * Private so that instances come from create, which inflates the matching layout.
     */
    private GroupspaceCoverViewHolder(View itemView, Log log, MultiSelector multiSelector) {
        super(itemView, multiSelector);
        this.log = log;
        this.context = itemView.getContext();
        this.multiSelector = multiSelector;
        this.thumbnailResponseHandler = new ThumbnailResponseHandler(log, shadowsUtilsRef);
        this.thumbnailView = (ImageView) itemView.findViewById(R.id.gA);
        this.titleView = (TextView) itemView.findViewById(R.id.oj);
        this.subtitleView = (TextView) itemView.findViewById(R.id.nD);

        ImageButton[] actionButtons = new ImageButton[]{
                (ImageButton) itemView.findViewById(R.id.nX),
                (ImageButton) itemView.findViewById(R.id.nY),
                (ImageButton) itemView.findViewById(R.id.nZ),
                (ImageButton) itemView.findViewById(R.id.oa)
        };
        this.actionButtons = actionButtons;
        TextView[] badgeViews = new TextView[]{
                (TextView) itemView.findViewById(R.id.ob),
                (TextView) itemView.findViewById(R.id.oc),
                (TextView) itemView.findViewById(R.id.od),
                (TextView) itemView.findViewById(R.id.oe)
        };
        this.badgeViews = badgeViews;
        this.checkBox = (CheckBox) itemView.findViewById(R.id.cs);

        // Only the short click is registered here; the long click is added by
        // setOnItemClickListener once a listener exists.
        itemView.setOnClickListener(this);

        // Stores the selection background in this holder's own tag field, not in the view tag,
        // which bind reserves for the IPDItem read by onClick.
        setTag(getSelectionModeBackgroundDrawable());
    }

    public static GroupspaceCoverViewHolder create(Context context, Log log, ViewGroup parent, MultiSelector multiSelector) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context)
                .inflate(layoutId, parent, false);
        return new GroupspaceCoverViewHolder(v, log, multiSelector);
    }

    /**
     * Shows the additional actions button and sets its click listener.
     */
    public final GroupspaceCoverViewHolder setActionClickListener(View.OnClickListener listener) {
        // Looked up on each call; the view becomes visible only when a listener is set.
        this.actionView = itemView.findViewById(R.id.iC);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(listener);
        return this;
    }

    public final GroupspaceCoverViewHolder setApiConfigManager(ApiConfigManager apiConfigManager) {
        this.apiConfigManager = apiConfigManager;
        return this;
    }

    public final GroupspaceCoverViewHolder setPlaylistThumbnailHelper(PlaylistThumbnailHelper helper) {
        this.playlistThumbnailHelper = helper;
        return this;
    }

    public final GroupspaceCoverViewHolder setThumbnailCacheManagerProvider(ThumbnailCacheManagerProvider thumbnailCacheManagerProvider) {
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        return this;
    }

    public final TextView getTitleView() {
        return titleView;
    }

    public final TextView getSubtitleView() {
        return subtitleView;
    }

    public final ImageButton[] getActionButtons() {
        return actionButtons;
    }

    public final TextView getLastBadgeView() {
        return badgeViews[badgeViews.length - 1];
    }

    @Override
    public void onClick(View view) {
        // In selection mode the tap toggles this row and the checkbox mirrors the state the
        // selector now reports; otherwise the item comes from the view tag that bind set.
        if (multiSelector.isSelectable()) {
            multiSelector.tapSelection(this);
            int position = getAdapterPosition();
            checkBox.setChecked(multiSelector.isSelected(position, getItemId()));
            if (itemClickListener != null) {
                itemClickListener.onSelectionChanged();
            }
        } else if (itemClickListener != null) {
            itemClickListener.onItemClick(this, (IPDItem) view.getTag());
        }
    }

    @Override
    public final void setSelectable(boolean isMovingWhileSelected) {
        // Called when the selector's mode changes, so the checkbox appears or disappears with it
        // and shows this row's stored state.
        super.setSelectable(isMovingWhileSelected);
        if (multiSelector.isSelectable()) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(multiSelector.isSelected(getAdapterPosition(), getItemId()));
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(final View view) {
        boolean ret = false;
        if ((ret = itemClickListener.isLongClickEnabled())) {
            // getAdapterPosition is negative while the row is not yet placed by the adapter, so
            // selection by position is not possible then.
            if (getAdapterPosition() >= 0) {
                multiSelector.setSelected(getAdapterPosition(), getItemId(), true);
                multiSelector.refreshAllHolders();
                if (itemClickListener != null)
                    itemClickListener.onSelectionChanged();
            } else {
                /*
                The adapter position is not known yet, so the long click is
                handled as a click on the next UI cycle.
                 */
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.performClick();
                    }
                });
            }
        }
        return ret;
    }

    public final GroupspaceCoverViewHolder setOnItemClickListener(GroupspacesAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
        if (listener != null) {
            // Long clicks are registered only together with a listener, since onLongClick asks it
            // whether they are enabled.
            itemView.setOnLongClickListener(this);
        }
        return this;
    }


    /**
     * Fills the given holder, which the adapter passes as this same holder, and starts the
     * thumbnail search.
     */
    public final void bind(GroupspaceCoverViewHolder holder, int position, IPDGroupspaceItem mItem, ShareIconsHelper shareIconsHelper) {
        View view = holder.itemView;
        PlaylistThumbnailHelper playlistThumbnailsHelper = playlistThumbnailHelper;

        view.setTag(mItem);
        ImageView thumbnailView = holder.thumbnailView;
        ImageButton[] actionButtons = holder.actionButtons;
        TextView badgeView = holder.getLastBadgeView();

        // Resets to the placeholder so a recycled row does not show the previous groupspace's
        // image until thumbnails load.
        thumbnailView.setImageResource(R.drawable.as);
        final TextView titleView = holder.titleView;
        final TextView subtitleView = holder.subtitleView;

        titleView.setText(mItem.getName());
        IPDStorageInfo storageInfo = cloudSdkHelper.getGroupspaceStorageInfo(mItem);

        // Starts from the maximum size; with storage info whose total exceeds the available space
        // it becomes the used amount, e.g. total 1000 MB and available 250 MB give 750 MB.
        long quota = mItem.getMaxSize();
        long availableSize = -1l;
        if (storageInfo != null) {
            availableSize = storageInfo.getAvailable();
            long totalSize = storageInfo.getTotal();
            if (availableSize > -1l && totalSize > availableSize) {
                quota = totalSize - availableSize;
            }
        }
        String quotaString;
        // Without storage info or with a negative available value the size part of the subtitle is
        // empty.
        if (availableSize < 0) {
            quotaString = "";
        } else {
            UnitValuePair pair = new UnitValuePair(ByteUnit.BYTES, quota);
            quotaString = "- " + pair.withMegaBytes().withRounding().toString();
        }
        // The plural form and the shown number are one more than the member count.
        int nrParticipants = (int) mItem.getMemberCount() + 1;
        long lastModifiedDate = mItem.getLastModifiedDate();
        // A zero date is treated as now, which formatRelativeTime turns into a difference of one
        // unit.
        if (lastModifiedDate == 0) {
            lastModifiedDate = System.currentTimeMillis();
        } else {
            // Adds the default time zone's raw offset without daylight saving, e.g. a zone two
            // hours ahead adds 7,200,000 ms before the age is measured.
            lastModifiedDate = lastModifiedDate + TimeZone
                    .getDefault().getRawOffset();
        }

        String lastModifiedText = formatRelativeTime(lastModifiedDate);

        // The plural string receives the relative time, the participant count and the size text as
        // its arguments.
        String participantsText = context.getResources().getQuantityString(R.plurals.w, nrParticipants,
                lastModifiedText, nrParticipants, quotaString);
        subtitleView.setText(participantsText);

        // Searches this groupspace for files, newest version first; results arrive later in the
        // listener. Any exception is swallowed so the checkbox and badge below are still set.
        try {
            if (mItem != null) {
                final CloudSdkHelper.SDKListenerList listener;
                listener = new FileThumbnailListener(context, log,
                        actionButtons, shareIconsHelper, badgeView, apiConfigManager, shadowsUtilsRef.get(),
                        thumbnailCacheManagerProvider, thumbnailResponseHandler, playlistThumbnailsHelper);

                cloudSdkHelper.searchFilesInGroupspace(
                        "file:true AND dataType:File",
                        " versionCreated DESC", mItem, listener);
            }
        } catch (Exception e) {
            // ignored
        }

        final CheckBox checkBox = holder.checkBox;

        // Uses the position passed in, since the adapter position may not yet be current while
        // binding.
        if (multiSelector.isSelectable()) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(multiSelector.isSelected(position, getItemId()));
        } else {
            checkBox.setVisibility(View.GONE);
        }


        final ImageButton[] buttons = this.actionButtons;
        final TextView remainingButton = getLastBadgeView();
        // Sets the badge from the storage file count right away; the listener later redoes it from
        // the loaded page's count. With no storage info the badge keeps its state from the
        // previous binding.
        if (storageInfo != null) {
            long fileCount = storageInfo.getFilesCount();
            // Example: 7 files exceed the 4 buttons, so the badge reads 7 - 3 = 4 over a blur
            // built from the last button, which is also stored as that button's tag.
            if (fileCount > buttons.length) {
                remainingButton.setVisibility(View.VISIBLE);
                remainingButton.setText(context.getString(R.string.pn, fileCount - 3));
                ImageButton back = buttons[buttons.length - 1];
                BlurDrawable blurDrawable = new BlurDrawable(back);
                back.setTag(blurDrawable);
                remainingButton.setBackgroundDrawable(blurDrawable);
            } else {
                remainingButton.setVisibility(View.GONE);
                remainingButton.setBackgroundResource(0);
            }
        }
    }

    /**
     * Converts milliseconds to seconds, then divides by 60, 60, 24, 7 and 4.35 in turn while the
     * value reaches the next factor; the step index j picks the string. Example: 7200 s becomes
     * 120 at j 1, then 2 at j 2, which stops since 2 < 24, giving plural[2] with 2. Division
     * happens in long arithmetic, so 10 / 4.35 gives 2. j stops at 5, so each string array needs
     * six entries.
     */
    public final String formatRelativeTime(long inputTime) {
        inputTime = inputTime / 1000;

        final long currentTime = System.currentTimeMillis() / 1000;
        final String[] plural = context.getResources().getStringArray(R.array.M);
        final String[] singular = context.getResources().getStringArray(R.array.N);

        final double[] lengths = {60, 60, 24, 7, 4.35, 12};

        long difference = currentTime - inputTime;

        String text = "";

        // A time equal to or after now gives a difference of one instead of zero or a negative
        // value.
        if (difference <= 0) {
            difference = 1;
        }

        String ago = context.getString(R.string.on);
        int j = 0;
        for (; difference >= lengths[j] && j < lengths.length - 1; j++) {
            difference /= lengths[j];
        }
        if (difference == 1) {
            text = singular[j];
        } else {
            text = plural[j];
        }
        // The chosen string is formatted with the remaining count.
        return String.format(text, difference);
    }

    /**
     * Class processes thumbnails for a group space. Thumbnails are queried
     * from the CloudSDK and they are loaded asynchronously.
     */
    private static class FileThumbnailListener extends FileThumbnailLoader implements CloudSdkHelper.SDKListenerList {
        /**
         * The holder's four buttons, shared with it, so this listener changes the visible row
         * directly.
         */
        private final ImageButton[] buttons;
        /**
         * The holder's ThumbnailResponseHandler, passed on to populateThumbnails.
         */
        private final ThumbnailCacheManager.OnLoadResponseListener responseListener;
        /**
         * The holder's last badge view, updated once the page count is known.
         */
        private final TextView countView;
        private final Context context;

        public FileThumbnailListener(Context context, Log log,
                                     ImageButton[] buttons, ShareIconsHelper shareIconsHelper, TextView out, ApiConfigManager apiConfigManager,
                                     ThumbnailShadowsUtils shadowsUtils, ThumbnailCacheManagerProvider provider,
                                     ThumbnailCacheManager.OnLoadResponseListener responseListener, PlaylistThumbnailHelper playlistThumbnailHelper) {
            super(log, apiConfigManager, provider, shareIconsHelper, shadowsUtils, playlistThumbnailHelper);
            this.buttons = buttons;
            this.responseListener = responseListener;
            this.countView = out;
            this.context = context;
        }

        @Override
        public final void onRangeChanged(final int firstPosition, final int totalCount) {
        }

        @Override
        public final void onListLoaded(final int index, final IPaginatedList list) {
            // Only list index 0 is handled; the list's page items are closed at the end in every
            // case.
            if (index == 0) {
                final IPage page = list.getCurrentPage();
                if (page != null) {
                    // Hide all thumbnail buttons before the new thumbnails
                    // are loaded.
                    for (int i = 0; i < buttons.length; i++) {
                        buttons[i].setVisibility(View.GONE);
                    }
                    // An empty or missing item list leaves every button hidden and the badge
                    // unchanged.
                    if (page.getItems() != null && page.getItems().getCount() > 0) {
                        int totalFileCount = page.getItems().getCount();
                        populateThumbnails(page, totalFileCount, buttons, responseListener);
                        // Same badge rule as in bind, now using the loaded page's item count, e.g.
                        // 9 items show 6.
                        if (totalFileCount > buttons.length) {
                            countView.setVisibility(View.VISIBLE);
                            countView.setText(context.getString(R.string.pn, totalFileCount - 3));
                            ImageButton back = buttons[buttons.length - 1];
                            BlurDrawable blurDrawable = new BlurDrawable(back);
                            back.setTag(blurDrawable);
                            countView.setBackgroundDrawable(blurDrawable);
                        } else {
                            countView.setVisibility(View.GONE);
                            countView.setBackgroundResource(0);
                        }
                    }

                    if (page.getItems() != null) {
                        // Page items are closed once the thumbnails and badge have read them.
                        page.getItems().close();
                    }
                }
            }
            CloudSdkHelper.closePageItems(list);
        }

        @Override
        public final void onPageLoaded(final int index, final int range, final int start, final IPage page) {
        }
    };

    /**
     * Holder-level tag, separate from itemView's tag; the constructor fills it with the selection
     * background.
     */
    private          Object tag;

    public final Object getTag() {
        return this.tag;
    }

    public final void setTag(Object tag) {
        this.tag = tag;
    }

}
