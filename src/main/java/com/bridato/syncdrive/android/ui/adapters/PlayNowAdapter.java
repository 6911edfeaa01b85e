/*
 * Backs the play-now list. Rows come from a paging mechanism built over a play-now query, and each
 * row is bound by a visitor and then given its now-playing, checked, permission, favourite and
 * offline state. A content observer on the play-now URI schedules a reload 100 ms after the last
 * change, and the paging callbacks redraw the list on the UI thread. updateHeader and
 * setHeaderCounts record the playing item and its elapsed and total time, which getView shows in
 * that item's footer. startTask keeps one play-now task at a time, and destroy undoes the
 * observer, the pending reload and the paging setup.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTask;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.PlayNowTaskFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.PermissionController;
import com.bridato.syncdrive.android.model.gui.description.dto.PlayNowDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.DescriptionItemHelper;
import com.bridato.syncdrive.android.model.util.PlayNowHandler;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.PermissionHelper;
import com.bridato.syncdrive.android.ui.gui.activities.ProgressNotification;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessUpdater;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.RepositoryDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.visitors.DescriptionVisitor;
import com.minonia.util.Log;

import java.util.List;

public class PlayNowAdapter extends AbstractBaseAdapter implements Constants, PagingAdapter,
        OfflineAccessUpdater {
    private final PagingActivity activity;
    protected Context context;
    protected LayoutInflater inflater;
    Handler handler;

    protected DescriptionVisitor visitor;
    private final DynamicListsPagingMechanism pagingMechanism;
    private final PlayNowTaskFactory taskFactory;

    protected PlayNowTask currentTask;
    protected ListQueryDto query;
    protected boolean selectionMode;
    protected String headerText = "";
    protected PlayNowDescriptionItem selectedItem = null;
    protected int selectedPosition = -1;
    /**
     * Static, so one placeholder is shared by all instances, and each new adapter replaces it.
     * getView draws it wherever the paging mechanism returns null for a position.
     */
    protected static PlayNowDescriptionItem defaultItem;
    protected boolean enabled;

    protected ProgressNotification progressNotification;
    private final DescriptionItemHelper itemHelper;
    private final Converter converter;
    private boolean permissionsEnabled = false;
    private PermissionController permissionController = null;

    private final ErrorListener errorListener;
    private final OfflineAccessManager offlineAccessManager;
    protected ContentObserver contentObserver;

    public PlayNowAdapter(final PagingActivity activity, Log logger, ApiConfigManager configManager,
            Converter converter, DynamicListsPagingMechanismFactory dynamicListsPagingMechanismFactory,
            PlayNowTaskFactory taskFactory, DescriptionItemHelper itemHelper,
            DescriptionVisitor visitor, ProgressNotification progressNotification,
            ErrorListener errorListener, OfflineAccessManager offlineAccessManager) {
        super(activity.getActivity(), logger, configManager);

        enabled = false;
        selectionMode = false;
        currentTask = null;
        this.activity = activity;

        this.context = activity.getActivity();
        this.converter = converter;
        this.taskFactory = taskFactory;
        this.itemHelper = itemHelper;
        this.progressNotification = progressNotification;

        inflater = LayoutInflater.from(context);
        // Bound to the main looper, so the observer callbacks and the delayed reload run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());

        SongDescriptionItem defaultSong = new SongDescriptionItem();
        defaultSong.setTitle(new DescriptionItem().getDisplayedTitle());
        defaultItem = new PlayNowDescriptionItem(defaultSong, 0);
        this.visitor = visitor;
        this.errorListener = errorListener;
        this.offlineAccessManager = offlineAccessManager;
        // The query is configured before the paging mechanism is created, because the factory
        // receives it together with this adapter.
        this.query = new ListQueryDto();
        query.setTypeOfItem("PLAY_NOW_ITEM");
        query.setMode(2);
        pagingMechanism = dynamicListsPagingMechanismFactory.create(activity, this,
                this.query, false, true);

        // Coalesces bursts of play-now changes into a single delayed reload
        contentObserver = new ContentObserver(handler) {

            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Removing before posting restarts the 100 ms wait on every change. For example,
                // five changes 20 ms apart yield one reload about 100 ms after the last change.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 100L);
            }
        };

        // Passing true also delivers changes to URIs beneath playNowUri.
        this.context.getContentResolver().registerContentObserver(PlayNowHandler.playNowUri, true,
                contentObserver);

        permissionsEnabled = context.getResources().getBoolean(R.bool.permissions_enabled);
        // The controller exists only when the permissions_enabled resource is true; getView checks
        // it for null before use.
        if (permissionsEnabled) {
            permissionController = new PermissionController(null, mLog, errorListener);
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Must be called when the list is discarded, since the observer stays registered with the
     * content resolver and a reload may still be queued until then.
     */
    public final void destroy() {
        handler.removeCallbacks(refreshRunnable);
        context.getContentResolver().unregisterContentObserver(contentObserver);
        pagingMechanism.release();
    }

    public final int getItemIndex(DescriptionItem item) {
        return pagingMechanism != null ? pagingMechanism.indexOf(item) : -1;
    }

    @Override
    public final int indexOfItem(AbstractDescriptionItem item) {
        return -1;
    }

    public final void setItemChecked(DescriptionItem item, boolean isChecked) {
        if (pagingMechanism != null) {
            pagingMechanism.setItemChecked(item, isChecked);
        }
    }

    public final boolean isItemChecked(DescriptionItem item) {
        return (pagingMechanism != null) ? pagingMechanism.isItemChecked(item) : false;
    }

    public final void refreshList() {
        if (pagingMechanism != null) {
            pagingMechanism.refreshAll();
        }
    }

    /**
     * Returns null when there is no paging mechanism, so callers must check for null as well as
     * for an empty list.
     */
    public final List<DescriptionItem> getSelectedItems() {
        return (pagingMechanism != null) ? pagingMechanism.getCheckedItems() : null;
    }

    public final void reloadList() {
        pagingMechanism.reload();
    }

    @Override
    public int getCount() {
        return pagingMechanism.getCount();
    }

    @Override
    public Object getItem(int position) {
        return pagingMechanism.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.play_now_list_item, null);
            holder.setMenuView(convertView.findViewById(R.id.item_menu));
            holder.setSecondaryText((TextView) convertView.findViewById(R.id.secondary_text));
            holder.setPrimaryText((TextView) convertView.findViewById(R.id.primary_text));
            holder.setThumbView((ImageView) convertView.findViewById(R.id.thumb_view));
            holder.setDetailText((TextView) convertView.findViewById(R.id.detail_text));
            holder.setFooterText((TextView) convertView.findViewById(R.id.footer_text));
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_view);
            holder.setCheckboxView((ImageView) convertView.findViewById(R.id.checkbox_view));
            holder.setSelectionView((ImageView) convertView.findViewById(R.id.selection_view));
            holder.setTopDivider((ImageView) convertView.findViewById(R.id.top_divider));
            holder.setCheckIcon((ImageView) convertView.findViewById(R.id.check_icon));
            convertView.setTag(holder);
        }
        PlayNowDescriptionItem item = (PlayNowDescriptionItem) getItem(position);
        if (item == null) {
            item = defaultItem;
        }
        // Stores the bound item under a second tag key, so code holding the row view can find its
        // item without disturbing the holder tag.
        convertView.setTag(R.id.detail_text, item);

        // One visitor binds every row, so its selection mode is reset on each bind and switched on
        // only while the adapter is in selection mode.
        visitor.setSelectionMode(false);
        if (selectionMode) {
            visitor.setSelectionMode(true);
        }
        item.getSongDescriptionItem().acceptVisitor(visitor, holder);
        offlineAccessManager.queueStateRefresh(item.getSongDescriptionItem(), this);
        if (holder.getPrimaryText() != null) {
            // Rows are numbered from one: position 0 shows "1" and position 4 shows "5".
            holder.getPrimaryText().setText(String.format("%s", position + 1));
            holder.getPrimaryText().setVisibility(View.VISIBLE);
        }
        // Only the row equal to selectedItem shows the time text and the now-playing indicator in
        // place of its number. Other rows restore the number and hide the thumb, since a recycled
        // view may have been the playing row. When nothing is playing, the menu view is hidden.
        if (selectedItem != null) {
            if (selectedItem.equals(item)) {
                holder.getFooterText().setText(headerText);
                if (holder.getPrimaryText() != null) {
                    holder.getPrimaryText().setVisibility(View.INVISIBLE);
                }
                if (holder.getThumbView() != null) {
                    holder.getThumbView().setBackgroundResource(R.drawable.now_playing_indicator);
                    holder.getThumbView().setVisibility(View.VISIBLE);
                }
            } else {

                if (holder.getPrimaryText() != null) {
                    holder.getPrimaryText().setVisibility(View.VISIBLE);
                }
                if (holder.getThumbView() != null) {
                    holder.getThumbView().setVisibility(View.GONE);
                }
            }
        } else {
            View menuView = holder.getMenuView();
            if (menuView != null) {
                menuView.setVisibility(View.GONE);
            }
        }
        // The selected indicator is updated only while at least one item is checked; an item
        // counts as checked when the paging mechanism's checked list contains it.
        if (getSelectedItems() != null && getSelectedItems().size() > 0) {
            if (getSelectedItems().contains(getItem(position))) {
                holder.getSelectedIndicator().setVisibility(View.VISIBLE);
            } else {
                holder.getSelectedIndicator().setVisibility(View.GONE);
            }
        }
        final SongDescriptionItem songItem = item.getSongDescriptionItem();
        // permitted is true when permissions are off, when there is no song item, when the item is
        // a RepositoryDescriptionItem, or when there is no controller. Otherwise the controller is
        // asked about the add action, and permitted is false only for NOT_PERMITTED. For example,
        // permissions on, a plain song and a NOT_PERMITTED answer make the permission view
        // visible.
        boolean permitted = !permissionsEnabled ||
                        !(songItem != null &&
                            !((Object) songItem instanceof RepositoryDescriptionItem) &&
                            permissionController != null) ||
                        permissionController.checkPermission(
                            PermissionHelper.toPermissionAction(R.id.action_add), songItem, 1)
                            != PermissionController.PermissionType.NOT_PERMITTED;
        boolean disableAdd = !permitted;


        View addButton = holder.getPermissionView();
        if (addButton != null) {
            addButton.setVisibility(disableAdd ? View.VISIBLE : View.GONE);
        }

        final boolean isFavorite = item.getSongDescriptionItem().isFavorite();
        View listIcon = holder.getFavoriteView();
        if (listIcon != null) {
            listIcon.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
        }

        final DescriptionItem.OfflineAccessItemState offlineAccessState = item.getSongDescriptionItem().getOfflineAccessState();
        View offlineIcon = holder.getIconView();
        if(offlineIcon != null) {
            offlineIcon.setVisibility(offlineAccessState.equals(DescriptionItem.OfflineAccessItemState.DOWNLOADED) ? View.VISIBLE : View.GONE);
        }

        DescriptionItemHelper.updateDescriptionVisibility(holder);

        return convertView;
    }

    /**
     * Created as a field, so it exists before the constructor body runs, and it is the same object
     * that onChange removes and reposts, which the coalescing depends on.
     */
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            reloadList();
        }
    };

    /**
     * Cancels any running task, allowing interruption, before starting another, so only one
     * play-now task is tracked. Progress is shown before execution and hidden by the callback on
     * success or on error. The task receives the item at position as its only argument.
     */
    public final void startTask(int position) {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        AbstractGuiCallback<Object> callback = new AbstractGuiCallback<Object>() {
            @Override
            public final void onSuccess(Object result) {
                hideProgress();
            }

            @Override
            public final boolean onError(Exception restException) {
                hideProgress();
                return true;
            }
        };

        if (progressNotification != null) {
            progressNotification.showProgress();
        }

        currentTask = taskFactory.create(callback, 5);
        currentTask.execute(new Object[] { getItem(position) });
    }

    /**
     * Records the playing item and builds headerText as "offset / length" from the formatted
     * durations. With a row view, only that row's footer is rewritten, which avoids a full rebind,
     * and its tag must hold a ViewHolder. Without one, notifyDataSetChanged lets getView apply the
     * text.
     */
    public final void updateHeader(View listItemView, PlayNowDescriptionItem currentItem,
            int offset, int length) {
        selectedItem = currentItem;
        String timeOffset = Converter.formatDuration(offset);
        String timeLength = Converter.formatDuration(length);

        headerText = String.format("%s / %s", timeOffset, timeLength);
        if (listItemView != null) {
            ViewHolder holder = (ViewHolder) listItemView.getTag();
            holder.getFooterText().setText(headerText);
        } else {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Makes the same state change as updateHeader without redrawing, so the text appears at the
     * next bind.
     */
    public final void setHeaderCounts(PlayNowDescriptionItem currentItem, int offset, int length) {
        selectedItem = currentItem;
        String timeOffset = Converter.formatDuration(offset);
        String timeLength = Converter.formatDuration(length);

        headerText = String.format("%s / %s", timeOffset, timeLength);
    }

    protected final void hideProgress() {
        if (progressNotification != null) {
            progressNotification.hideProgress();
        }
    }

    @Override
    public final void onPageSelected(int page) {

    }

    @Override
    public final void refresh() {
        // runOnUiThread keeps notifyDataSetChanged on the UI thread whichever thread the paging
        // callbacks use; nothing happens once the activity is gone.
        if (activity != null && activity.getActivity() != null) {
            activity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public final void onPageLoaded(boolean success, int page,
            DescriptionContainer container,
            boolean skipRefresh) {
        // skipRefresh lets the paging mechanism load a page without a redraw.
        if (!skipRefresh) {
            refresh();
        }
    }

    @Override
    public final void onLoadError(Exception exception, boolean showError) {
        // A failed load still redraws, so the list shows whatever the paging mechanism currently
        // holds.
        refresh();
    }

    /**
     * Scans the positions with peekItem and returns the first one whose item's hash code equals
     * desc's. It returns -1 for a null desc or when nothing matches, and the scan grows with
     * getCount.
     */
    public final int positionOf(PlayNowDescriptionItem desc) {
        if (desc != null) {
            for (int i = 0; i < getCount(); i++) {
                DescriptionItem item = pagingMechanism
                        .peekItem(i);
                if (item != null && item.hashCode() == desc.hashCode()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public final String[] getItemNames(int position) {
        return null;
    }

    @Override
    public final boolean onProgressAction(ListGuiCallback.ProgressAction action,
            String message, Object data) {
        return false;
    }

    /** Marks the screens that host a play-now list. */
    public interface PlayNowApdaterListener {
    }
}
