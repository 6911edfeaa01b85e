/*
 * Base list and grid adapter that maps adapter positions onto items held by a paging mechanism,
 * with an optional number of header rows in front of them. Subclasses must assign pagingMechanism
 * and supply the views. This class translates positions and forwards scroll, fling and check-state
 * events to the mechanism. It also reacts to page-load callbacks by deciding whether the rows need
 * a redraw. attachListView binds the adapter to a grid or list widget and registers it for that
 * widget's action events, and release undoes those bindings.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback.ProgressAction;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.RamThumbnailSwappingHandler.ViewMovingAction;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessUpdater;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.android.ui.widgets.ItemsListView;
import com.minonia.android.ui.widgets.ItemsListView.OnListViewActionListener;
import com.minonia.android.ui.widgets.SquareItemsGridView;
import com.minonia.android.ui.widgets.SquareItemsGridView.OnGridViewActionListener;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.util.Log;

import java.util.List;

public abstract class AbstractDescriptionItemAdapter<T extends AbstractDescriptionItem> extends AbstractBaseAdapter
        implements PagingAdapter<T>, OfflineAccessUpdater,
        OnListViewActionListener, OnGridViewActionListener {
    /**
     * Holds whichever widget is attached. gridView and itemsListView hold the same object cast to
     * the matching subtype, or stay null.
     */
    protected AbsListView listView = null;
    protected ItemsListView itemsListView = null;
    protected SquareItemsGridView gridView = null;

    protected final BaseActivityUtils activityUtils;

    protected AbstractListPagingMechanism<T> pagingMechanism;

    // we should only show margins on tablets
    protected boolean marginsEnabled = false;
    protected int selectedPosition = -1;

    protected final ThumbnailCacheManagerProvider thumbnailCacheProvider;

    protected boolean loadingEnabled = false;

    protected boolean firstRowMarginEnabled = false;

    protected boolean footerEnabled = false;
    protected boolean swapThumbnails = false;
    /**
     * Last fling velocity reported by the list widget, stored as is.
     */
    protected float listOffset;
    protected RamThumbnailSwappingHandler<T> thumbnailSwappingHandler;
    /**
     * Direction of the last scroll: TO_TOP when the widget reported scrolling toward the top,
     * otherwise TO_BOTTOM. It stays null until the first scroll event.
     */
    protected ViewMovingAction viewMovingAction;

    protected View footerView = null;

    /**
     * Number of leading rows not backed by paged items. Every item lookup subtracts it and
     * getCount adds it, and release resets it to 0.
     */
    protected int headerCount = 0;
    protected boolean headerEnabled = false;

    /**
     * First and last visible positions captured on the last page load. The old values are reused
     * when no list view is attached.
     */
    protected int[] visibleRange = new int[] { 0, 0 };

    /**
     * While false, the next same-size page load redraws even if it lies off screen. It becomes
     * true once a load overlaps the visible rows.
     */
    protected boolean initialPageLoaded = true;

    /**
     * True only when the constructor got viewMode 1.
     */
    protected boolean singleColumnMode = false;

    protected PagingActivity pagingActivity;

    protected final ResourcesHelper resourcesHelper;

    protected LayoutInflater layoutInflater;

    protected final ListQueryDto queryDto;

    /**
     * pagingMechanism is not set here. Calls that use it without a null check, such as getCount,
     * reload, loadMore and attachListView, need a subclass to assign it first.
     */
    protected AbstractDescriptionItemAdapter(Context appContext, Log log, ApiConfigManager config,
            BaseActivityUtils activityUtils, ResourcesHelper helper, PagingActivity pagingActivity,
            ThumbnailCacheManagerProvider thumbnailCacheProvider, ListQueryDto queryDto,
            AbsListView listView, int viewMode) {
        super(appContext, log, config);
        this.activityUtils = activityUtils;
        this.thumbnailCacheProvider = thumbnailCacheProvider;
        this.queryDto = queryDto;
        singleColumnMode = viewMode == 1;
        this.pagingActivity = pagingActivity;
        resourcesHelper = helper;
        this.listView = listView;
        marginsEnabled = this.activityUtils.isTabletUi();

        // Without an activity the inflater stays null, so subclasses that inflate views must cope
        // with that.
        if (this.pagingActivity.getActivity() != null) {
            layoutInflater = LayoutInflater.from(this.pagingActivity.getActivity()
                    .getApplicationContext());
        }
    }
    
    /**
     * Makes a descendant visible. An id that is not found under root is ignored.
     */
    protected static void showViewById(View root, int id) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    // resizes the item frame to the grid's square item size
    protected final void adjustGridItemSize(View view) {
        // Only applies once a SquareItemsGridView has been attached through attachListView.
        if (gridView != null) {
            RelativeLayout imageFrame = (RelativeLayout) view.findViewById(R.id.fM);
            
            if (imageFrame != null) {
                ViewGroup.LayoutParams currParams = imageFrame.getLayoutParams(); 
                if (currParams.height != gridView.getItemSize() && currParams.width != gridView.getItemSize()) {
                    imageFrame.setLayoutParams(new AbsListView.LayoutParams(gridView.getItemSize(), 
                            gridView.getItemSize()));
                }
            }
        }
    }

    /**
     * Only on tablet UI, it sets the margins of the item's top and bottom parts, using -2 pixel
     * margins to pull neighbouring parts together. On other devices the view is left untouched,
     * and parts without LinearLayout params are skipped.
     */
    protected final void applyItemMargins(View currentView, int position) {
        if (marginsEnabled) {
            View top = currentView.findViewById(R.id.hO);
            if (top != null) {
                ViewGroup.LayoutParams paramsTmp = top.getLayoutParams();
                if (paramsTmp instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams origParams = (LinearLayout.LayoutParams) paramsTmp;
                    // A copy built from the base params keeps only width and height. The original
                    // left, top and right margins are therefore written back explicitly below.
                    LinearLayout.LayoutParams lpForTop = new LinearLayout.LayoutParams(paramsTmp);

                    LinearLayout.LayoutParams lpToChangeTemp = lpForTop;
                    int count = getCount();
                    // With headerCount 1 and getCount() 5, only position 4 gives pos 5. Every
                    // other item gets a 2-pixel negative bottom margin.
                    int pos = position + 1; // 1-based position
                    if (count != pos) {
                        lpToChangeTemp.setMargins(origParams.leftMargin, origParams.topMargin,
                                origParams.rightMargin, -2);
                    }
                    // the last item gets no bottom margin on its top part
                    else {
                        lpToChangeTemp.setMargins(origParams.leftMargin, origParams.topMargin,
                                origParams.rightMargin, 0);
                    }

                    top.setLayoutParams(lpToChangeTemp);
                }
            }

            View bottom = currentView.findViewById(R.id.hP);
            if (bottom != null) {
                ViewGroup.LayoutParams paramsTmp = bottom.getLayoutParams();
                if (paramsTmp instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams origParams = (LinearLayout.LayoutParams) paramsTmp;
                    LinearLayout.LayoutParams lpForBottom = new LinearLayout.LayoutParams(paramsTmp);

                    LinearLayout.LayoutParams lpToChangeTemp2 = lpForBottom;
                    // only for the first item when first row margins are enabled
                    if (firstRowMarginEnabled && (position - headerCount == 0)) {
                        // Example with headerCount 1: position 1 is the first item and gets a -2
                        // top margin, while position 2 gets 0.
                        lpToChangeTemp2.setMargins(origParams.leftMargin, -2, origParams.rightMargin,
                                origParams.bottomMargin);
                    } else {
                        lpToChangeTemp2.setMargins(origParams.leftMargin, 0, origParams.rightMargin,
                                origParams.bottomMargin);
                    }

                    bottom.setLayoutParams(lpToChangeTemp2);
                }
            }
        }
    }

    /**
     * Rebinds the adapter to a new activity and widget, and tells the paging mechanism about the
     * activity too. It registers this adapter as the grid or list action listener, depending on
     * the widget's type, so scroll and fling callbacks start arriving.
     */
    public void attachListView(PagingActivity root, AbsListView listView) {
        pagingActivity = root;
        pagingMechanism.setPagingActivity(root);
        this.listView = listView;
        if (this.listView instanceof SquareItemsGridView) {
            gridView = (SquareItemsGridView) this.listView;
            gridView.addOnGridViewActionListener(this);
        }
        if (this.listView instanceof ItemsListView) {
            itemsListView = (ItemsListView) this.listView;
            itemsListView.addOnListViewActionListener(this);
        }
    }

    @Override
    public int getCount() {
        // Example: 30 loaded items with one header row give 31 rows.
        return pagingMechanism.getLoadedCount() + headerCount;
    }

    public final String getItemType() {
        return queryDto.getTypeOfItem();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the item. Use getItemAt to get the item.
        return position;
    }

    /**
     * Header positions return null. Other positions are shifted by headerCount before the lookup:
     * with headerCount 2, position 5 asks for item 3.
     */
    public final T getItemAt(int position) {
        if (position < headerCount) {
            return null;
        }
        return pagingMechanism.getItem(position - headerCount);
    }

    /**
     * Uses the same position mapping as getItemAt, but goes through peekItem on the mechanism.
     */
    public final T peekItemAt(int position) {
        if (position < headerCount) {
            return null;
        }
        return pagingMechanism.peekItem(position - headerCount);
    }

    /**
     * Excludes header rows, unlike getCount.
     */
    public final int getLoadedCount() {
        return pagingMechanism.getLoadedCount();
    }

    public final void reload() {
        pagingMechanism.reload();
    }

    public final void resetPaging() {
        pagingMechanism.reset();
    }

    @Override
    public void onPageLoaded(boolean success, int page, DescriptionContainer<T> result,
            boolean isRefreshForced) {
        Object[] args = new Object[] { isRefreshForced, result };
        boolean pagingLoading = false;
        if (!isRefreshForced) {
            if (pagingMechanism.getPreviousCount() == pagingMechanism.getLoadedCount()) {
                // same item count: refresh only when the loaded range is visible
                if (listView != null) {
                    visibleRange[0] = listView.getFirstVisiblePosition();
                    visibleRange[1] = listView.getLastVisiblePosition();
                }
                // Result items are 1-based and are shifted to 0-based list positions after the
                // header rows; with no header, items 21..40 become 20..39.
                int start = result.getStartItem() - 1 + headerCount;
                int end = result.getEndItem() - 1 + headerCount;
                // Example: visible rows 0..9 and a result range of 20..39 do not overlap, because
                // 9 >= 20 fails. In that case there is no redraw unless initialPageLoaded is
                // false.
                boolean showLoading = visibleRange[0] <= end && visibleRange[1] >= start;
                Object[] args1 = new Object[] { initialPageLoaded, showLoading,
                        visibleRange[0], visibleRange[1], start, end };
                if (!initialPageLoaded || showLoading) {
                    if (showLoading) {
                        initialPageLoaded = true;
                    }
                    refresh();
                    pagingLoading = true;
                }
            } else {
                Object[] args1 = new Object[] { pagingMechanism.getPreviousCount(), pagingMechanism.getLoadedCount() };
                // A changed count means rows were added or removed, so the list redraws without
                // checking visibility.
                refresh();
                pagingLoading = true;
            }
        } else {
            Object[] args1 = new Object[] { isRefreshForced, result };
        }
        // The swapping handler gets the 1-based start item of every result, forced or not,
        // whenever swapping is on.
        if (swapThumbnails && thumbnailSwappingHandler != null) {
            thumbnailSwappingHandler.onItemsLoaded(result.getStartItem());
        }
        if (pagingActivity != null) {
            // Reports true only when this callback triggered a refresh.
            pagingActivity.setLoading(pagingLoading);
        }
    }

    @Override
    public final void refresh() {
        // Does nothing without a live activity, which includes the time after release. Posting
        // through runOnUiThread keeps notifyDataSetChanged on the UI thread, whichever thread
        // calls refresh.
        if (pagingActivity != null && pagingActivity.getActivity() != null) {
            pagingActivity.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    notifyDataSetChanged();
                }

            });
        }
    }

    public final void setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
    }

    public final boolean isLoadingEnabled() {
        return loadingEnabled;
    }

    @Override
    public final boolean onProgressAction(ProgressAction progressAction, String string,
            Object object) {
        boolean handled = false;
        // An empty search is passed to onLoadError with a null exception, flagged as not a
        // refresh. Any other action returns false.
        if (progressAction == ProgressAction.NO_SEARCH_RESULTS) {
            onLoadError((Exception) null, false);
            handled = true;
        }

        return handled;
    }

    @Override
    public final void onScrollDirection(boolean scrollToTop) {
        // The mechanism learns the scroll direction only when it is present, while
        // viewMovingAction is updated in every case.
        if (pagingMechanism != null) {
            pagingMechanism.setScrollDirection(scrollToTop);
        }
        viewMovingAction = scrollToTop ? ViewMovingAction.TO_TOP : ViewMovingAction.TO_BOTTOM;
    }

    @Override
    public final void onFlingVelocity(float velocity) {
        listOffset = velocity;
    }

    /**
     * Changes nothing when no paging mechanism is set. Otherwise onDataChanged lets the subclass
     * react to the new check state.
     */
    public final void setItemChecked(T item, boolean isChecked) {
        if (pagingMechanism != null) {
           pagingMechanism.setItemChecked(item, isChecked);
           onDataChanged();
        }
    }

    public final boolean isItemChecked(T item) {
        return pagingMechanism != null ? pagingMechanism.isItemChecked(item) : false;
    }

    public void refreshPages() {
        if (pagingMechanism != null) {
            pagingMechanism.refreshPages();
        }
    }

    public final List<T> getItems() {
        return pagingMechanism != null ? pagingMechanism.getItems() : null;
    }

    /**
     * The mechanism is released before the widget drops the adapter. After that the view,
     * listener, header and inflater fields are cleared, and because pagingActivity becomes null,
     * refresh turns into a no-op.
     */
    public void release() {
        if (pagingMechanism != null) {
            pagingMechanism.release();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        listView = null;
        gridView = null;
        itemsListView = null;
        headerEnabled = false;
        headerCount = 0;
        footerView = null;
        pagingActivity = null;
        layoutInflater = null;
    }

    public abstract boolean hasFooter();
    
    public final int getTotalPaged() {
        // Returns the total reported by the mechanism, or 0 without one. Compare getLoadedCount
        // for what has arrived so far.
        return pagingMechanism != null ? pagingMechanism.getTotalCount() : 0;
    }

    public final void loadMore() {
        pagingMechanism.loadMore();
    }

    public abstract void onDataChanged();

    public abstract List<String> getSectionTitles();
    
    public final String getQueryField() {
        return pagingMechanism.getQueryField();
    }

    public final String getQueryOrder() {
        return pagingMechanism.getQueryOrder();
    }

    public final boolean isHeaderEnabled() {
        return headerEnabled;
    }

    @Override
    public int getViewTypeCount() {
        // A second view type exists only while headers are enabled.
        return headerEnabled ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with headerCount 1: position 0 is type 0 and position 3 is type 1. Without
        // headers every row is type 0.
        return headerEnabled && position >= headerCount ? 1 : 0;
    }

    public final void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }    
    
    public final void setFirstRowMarginEnabled(boolean enabled) {
        firstRowMarginEnabled = enabled;
    }
    
    public final int getPageSize() {
        return pagingMechanism != null ? pagingMechanism.getPageSize() : 0;
    }

    public final int getItemPosition(T item) {
        // Returns -1 without a mechanism, the same value as a missing item.
        return pagingMechanism != null ? pagingMechanism.getItemPosition(item) : -1;
    }

    public final void selectPosition(int position) {
        // Loads the page that the mechanism maps this position onto. selectedPosition is not
        // changed.
        pagingMechanism.loadPage(pagingMechanism.getPageForPosition(position, 1));
    }

    // this removes the items at locally, without removing the items from the server
    // it should only be used to avoid reloading the list view
    public final void removeItem(int position) {
        pagingMechanism.removeItem(position);
    }

    @Override
    public final int indexOfItem(T item) {
        return pagingMechanism.indexOf(item);
    }
}
