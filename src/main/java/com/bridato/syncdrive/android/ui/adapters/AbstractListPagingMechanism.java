package com.bridato.syncdrive.android.ui.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.storage.Storage;
import com.minonia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Base of every list screen's paging: the list is cut into pages of a fixed number of items, each
 * page is loaded into a DescriptionContainer and kept by its start item. Positions (list rows) are
 * 0-based; container start items are 1-based, so the page holding rows 20..39 of a 20 item page
 * starts at item 21. Subclasses build the query of a page and send it to their endpoint; their
 * callback hands the received container back through addContainer or storeContainer.
 */
public abstract class AbstractListPagingMechanism<T extends AbstractDescriptionItem> {

    /** Where a position sits in its page. */
    public enum PositionType {
        LEFT_EDGE, MIDDLE, RIGHT_EDGE
    }

    /** Pages kept when a subclass does not trim them itself. */
    private static final int MAX_CACHED_PAGES = 10;
    /** Requests sent at once; a further page waits in pendingRequest. */
    private static final int MAX_CONCURRENT_REQUESTS = 2;

    protected final Log log;
    protected final Storage storage;
    protected final ToastFactory toastFactory;
    protected final WarningFactory warningFactory;
    protected final BaseActivityUtils baseActivityUtils;
    protected final ActivityRuntimeState activityRuntimeState;
    protected final DialogFactory dialogFactory;

    /** Loaded containers, sorted by start item. */
    protected final List<DescriptionContainer<T>> containers = new ArrayList<>();
    /** The same list as containers, under the name that the eviction code reads. */
    protected final List<DescriptionContainer<T>> containersByPosition = containers;
    /** Loaded containers in the order they arrived, oldest first. */
    protected final List<DescriptionContainer<T>> loadedContainers = new ArrayList<>();
    /** Containers by start item. */
    protected final Map<Integer, DescriptionContainer<T>> pageCache = new TreeMap<>();
    protected DescriptionContainer<T> currentContainer;
    protected ListQueryDto queryDto;
    protected PagingAdapter<T> pagingAdapter;
    protected PagingActivity pagingActivity;
    protected Dialog progressDialog;
    protected Object dataEndPoint;
    protected final RequestTracker requestTracker = new RequestTracker();
    protected final SearchState searchHelper = new SearchState();
    protected final SearchState searchState = searchHelper;
    /** Items per page where the subclass counts them here (cursor lists). */
    protected int itemsPerPage;
    /** Items per page where the subclass counts them here (dynamic lists). */
    protected int pageSize;
    /** Rows the list shows: the known total, or what a cursor list has counted. */
    protected int itemCount;
    protected int totalCount;
    protected boolean movingTowardsTop;
    /** The newest page asked while MAX_CONCURRENT_REQUESTS were running. */
    protected ListQueryDto pendingRequest;
    protected int currentPageIndex;

    private int previousCount;
    private final Set<T> checkedItems = new HashSet<>();
    private final Set<Integer> requestedStarts = new HashSet<>();

    protected AbstractListPagingMechanism(Log log, Storage storage, ToastFactory toastFactory,
            WarningFactory warningFactory, BaseActivityUtils baseActivityUtils,
            ActivityRuntimeState activityRuntimeState, DialogFactory dialogFactory) {
        this.log = log;
        this.storage = storage;
        this.toastFactory = toastFactory;
        this.warningFactory = warningFactory;
        this.baseActivityUtils = baseActivityUtils;
        this.activityRuntimeState = activityRuntimeState;
        this.dialogFactory = dialogFactory;
    }

    // ---- what subclasses supply ----

    public abstract AbstractListGuiCallback<? extends DescriptionContainer<T>> getGuiCallback();

    public abstract void onResume();

    /** Builds the query of the page that starts at startItem; cursor lists add their links. */
    protected ListQueryDto buildQuery(int startItem, int size, String prevCursor, String nextCursor) {
        ListQueryDto dto = new ListQueryDto(queryDto);
        dto.setStartItem(startItem);
        dto.setEndItem(startItem + size - 1);
        return dto;
    }

    protected ListQueryDto createQuery(int startItem, int size, String prevCursor, String nextCursor) {
        return buildQuery(startItem, size, prevCursor, nextCursor);
    }

    /** Sends the query to the endpoint, with getGuiCallback() as its callback. */
    protected void executeQuery(ListQueryDto query) {
        requestData(query);
    }

    protected void requestData(ListQueryDto query) {
        throw new IllegalStateException("no endpoint call for " + query.getTypeOfItem());
    }

    /** Lets a subclass answer a page from its own cache before the query runs. */
    protected void loadFromRamCache(ListQueryDto query, int startItem) {
    }

    protected void onQueryRequested(ListQueryDto query, int startItem) {
    }

    protected void onContainerLoaded(DescriptionContainer container) {
    }

    protected void cacheContainer(DescriptionContainer container) {
    }

    /** True when a newly received container holds what the loaded one at its place held. */
    protected boolean isSameContent(DescriptionContainer oldContainer, DescriptionContainer newContainer) {
        return false;
    }

    protected boolean containersMatch(DescriptionContainer c1, DescriptionContainer c2) {
        return false;
    }

    /** Called after each container is stored, to keep the loaded pages within bounds. */
    protected void evictIfNeeded(DescriptionContainer container) {
        trimContainers(container);
    }

    /** Drops the page farthest from the one just stored while more than MAX_CACHED_PAGES are kept. */
    protected void trimContainers(DescriptionContainer container) {
        while (containers.size() > MAX_CACHED_PAGES) {
            DescriptionContainer<T> first = containers.get(0);
            DescriptionContainer<T> last = containers.get(containers.size() - 1);
            boolean dropLast = Math.abs(last.getStartItem() - container.getStartItem())
                    >= Math.abs(container.getStartItem() - first.getStartItem());
            removeContainer(dropLast ? last : first);
        }
    }

    protected boolean isWithinTotalCount(int startItem) {
        return startItem <= totalCount;
    }

    /** Whether the page starting at startItem can exist; before any answer every page can. */
    protected boolean isPageAvailable(int startItem) {
        return totalCount == 0 || isWithinTotalCount(startItem);
    }

    protected void clearState() {
    }

    /** Hook for screens that hide a menu when results arrive. */
    public void clearMenuFlag() {
    }

    protected void resetLoading() {
        cancelLoad();
    }

    public boolean isPagingEnabled() {
        return true;
    }

    public boolean canRefresh() {
        return true;
    }

    /** Next and previous link of the page holding position, or null when the list has none. */
    public String[] getPageLinks(int position) {
        return null;
    }

    public int getItemIndex(AbstractDescriptionItem item) {
        return indexOf(item);
    }

    // ---- activity ----

    public final void setPagingActivity(PagingActivity pagingActivity) {
        this.pagingActivity = pagingActivity;
    }

    public final PagingActivity getPagingActivity() {
        return pagingActivity;
    }

    public final Activity getActivity() {
        return pagingActivity != null ? pagingActivity.getActivity() : null;
    }

    protected final String getString(int resId, Object[] args) {
        Activity activity = getActivity();
        return activity != null ? activity.getString(resId, args) : null;
    }

    // ---- positions and pages ----

    /** Items per page, as the subclass counts them. */
    public final int getPageSize() {
        return itemsPerPage > 0 ? itemsPerPage : (pageSize > 0 ? pageSize : 1);
    }

    /** 0-based position of the first row of the page holding position. */
    public final int getPageOffset(int position) {
        int size = getPageSize();
        return position < 0 ? 0 : (position / size) * size;
    }

    public final int getPage(int position) {
        return getPageOffset(position);
    }

    public final int getPageForPosition(int position) {
        return getPageOffset(position);
    }

    /** Page offset of the group of pages (pages long) holding position. */
    public final int getPageForPosition(int position, int pages) {
        int size = getPageSize() * Math.max(pages, 1);
        return position < 0 ? 0 : (position / size) * size;
    }

    /** Page offset of the page lying pages pages away from the one holding position. */
    public final int offsetPosition(int position, int pages) {
        int target = position + pages * getPageSize();
        if (totalCount > 0 && target >= totalCount) {
            target = totalCount - 1;
        }
        return getPageOffset(Math.max(target, 0));
    }

    /** 1-based start item of the page holding the 0-based position. */
    protected final int normalizePosition(int position) {
        return getPageOffset(position) + 1;
    }

    public final PositionType getPositionType(int position) {
        int size = getPageSize();
        int inPage = position % size;
        if (inPage == 0) {
            return PositionType.LEFT_EDGE;
        }
        return inPage == size - 1 ? PositionType.RIGHT_EDGE : PositionType.MIDDLE;
    }

    /**
     * Counts pages from the one holding position, forwards or backwards, up to limit pages, and
     * returns how many pages away the first one that is not loaded lies; -1 when all are loaded
     * or the list ends first.
     */
    public final int findOffset(int position, boolean forward, int limit) {
        for (int pages = 1; pages <= limit; pages++) {
            int target = position + (forward ? pages : -pages) * getPageSize();
            if (target < 0 || (totalCount > 0 && target >= totalCount)) {
                return -1;
            }
            if (getContainer(target) == null) {
                return pages;
            }
        }
        return -1;
    }

    // ---- items ----

    /** Rows of the list. */
    public final int getLoadedCount() {
        return itemCount;
    }

    /** Rows of the list before the last change of the count. */
    public final int getPreviousCount() {
        return previousCount;
    }

    public final int getCount() {
        return itemCount;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    /** Container holding the 0-based position, or null when its page is not loaded. */
    protected final DescriptionContainer<T> getContainer(int position) {
        for (DescriptionContainer<T> container : containers) {
            int first = container.getStartItem() - 1;
            if (position >= first && position < first + container.getRealItemsCount()) {
                return container;
            }
        }
        return null;
    }

    /** The item at position, without loading anything. */
    public final T peekItem(int position) {
        DescriptionContainer<T> container = getContainer(position);
        if (container == null) {
            return null;
        }
        container.updateLastAccessTimeStamp(System.currentTimeMillis());
        return container.getResultList().get(position - (container.getStartItem() - 1));
    }

    public final T getLoadedItem(int position) {
        return peekItem(position);
    }

    /** The item at position; a page not loaded yet is asked for and null is returned. */
    public final T getItem(int position) {
        T item = peekItem(position);
        if (item == null && position >= 0 && (itemCount == 0 || position < itemCount)) {
            loadPage(getPageOffset(position));
        }
        return item;
    }

    public final List<T> getItems() {
        List<T> items = new ArrayList<>();
        for (DescriptionContainer<T> container : containers) {
            if (container.getResultList() != null) {
                items.addAll(container.getResultList());
            }
        }
        return items;
    }

    /** 0-based position of a loaded item, or -1. */
    public final int getItemPosition(AbstractDescriptionItem item) {
        for (DescriptionContainer<T> container : containers) {
            if (container.getResultList() != null) {
                int index = container.getResultList().indexOf(item);
                if (index != -1) {
                    return container.getStartItem() - 1 + index;
                }
            }
        }
        return -1;
    }

    public final int indexOf(AbstractDescriptionItem item) {
        return getItemPosition(item);
    }

    public final void setItemChecked(T item, boolean checked) {
        if (checked) {
            checkedItems.add(item);
        } else {
            checkedItems.remove(item);
        }
    }

    public final boolean isItemChecked(T item) {
        return checkedItems.contains(item);
    }

    public final List<T> getCheckedItems() {
        return new ArrayList<>(checkedItems);
    }

    /** Removes the item locally only (the server keeps it); returns its former position, or -1. */
    public int removeItem(AbstractDescriptionItem item) {
        int position = getItemPosition(item);
        if (position != -1) {
            DescriptionContainer<T> container = getContainer(position);
            container.getResultList().remove(position - (container.getStartItem() - 1));
            for (DescriptionContainer<T> later : containers) {
                if (later.getStartItem() > container.getStartItem()) {
                    pageCache.remove(later.getStartItem());
                    later.setStartItem(later.getStartItem() - 1);
                    pageCache.put(later.getStartItem(), later);
                }
            }
            checkedItems.remove(item);
            totalCount = Math.max(totalCount - 1, 0);
            updateItemCount(itemCount - 1);
        }
        return position;
    }

    public final void removeItem(int position) {
        T item = peekItem(position);
        if (item != null) {
            removeItem(item);
        }
    }

    public final String getQueryField() {
        return queryDto != null && queryDto.getSorting() != null ? queryDto.getSorting().getField() : null;
    }

    public final String getQueryOrder() {
        return queryDto != null && queryDto.getSorting() != null ? queryDto.getSorting().getSortType() : null;
    }

    protected final void updateItemCount(int count) {
        previousCount = itemCount;
        itemCount = Math.max(count, 0);
    }

    protected final void setTotalCount(int count) {
        totalCount = Math.max(count, 0);
        updateItemCount(totalCount);
    }

    // ---- loading ----

    public final void setScrollDirection(boolean towardsTop) {
        movingTowardsTop = towardsTop;
    }

    public final void loadFirstPage() {
        loadPage(0);
    }

    /** Loads the page after the last loaded one. */
    public final void loadMore() {
        int next = containers.isEmpty() ? 0
                : containers.get(containers.size() - 1).getStartItem() - 1 + getPageSize();
        movingTowardsTop = false;
        loadPage(next);
    }

    /** Loads the page whose first row is pageOffset (see getPageOffset). */
    public final void loadPage(int pageOffset) {
        loadPageWithLinks(pageOffset, null, null);
    }

    /** Loads the page whose first row is pageOffset, from the given cursor links. */
    public final void loadPageWithLinks(int pageOffset, String prevCursor, String nextCursor) {
        int startItem = Math.max(pageOffset, 0) + 1;
        if (requestTracker.isBlocked() || pageCache.containsKey(startItem)
                || requestedStarts.contains(startItem) || !isPageAvailable(startItem)) {
            return;
        }
        currentPageIndex = (startItem - 1) / getPageSize();
        ListQueryDto query = createQuery(startItem, getPageSize(), prevCursor, nextCursor);
        if (query == null) {
            return;
        }
        loadFromRamCache(query, startItem);
        if (requestTracker.getRunning() >= MAX_CONCURRENT_REQUESTS) {
            pendingRequest = query;
            return;
        }
        send(query);
    }

    /**
     * Loads pages from the page at pageOffset: that page plus extra further pages in direction
     * (1 forwards, -1 backwards). Returns the offsets of the pages asked for.
     */
    public final int[] loadPages(int pageOffset, int extra, int direction) {
        List<Integer> asked = new ArrayList<>();
        for (int i = 0; i <= extra; i++) {
            int offset = getPageOffset(pageOffset) + i * direction * getPageSize();
            if (offset < 0 || (totalCount > 0 && offset >= totalCount)) {
                break;
            }
            if (pageCache.get(offset + 1) == null) {
                loadPage(offset);
                asked.add(offset);
            }
        }
        int[] offsets = new int[asked.size()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = asked.get(i);
        }
        return offsets;
    }

    private void send(ListQueryDto query) {
        requestedStarts.add(query.getStartItem());
        onQueryRequested(query, query.getStartItem());
        requestTracker.onRequestStarted();
        executeQuery(query);
    }

    /** A page's answer arrived: the next waiting page may go. */
    protected final void onResponseReceived() {
        if (pendingRequest != null && !requestTracker.isBlocked()) {
            ListQueryDto query = pendingRequest;
            pendingRequest = null;
            send(query);
        }
    }

    /**
     * Stores a received container in place of the one with its start item. Returns true when the
     * replaced one held the same content, so the rows on screen need no refresh.
     */
    protected final boolean addContainer(DescriptionContainer container) {
        @SuppressWarnings("unchecked")
        DescriptionContainer<T> received = container;
        int start = received.getStartItem();
        requestedStarts.remove(start);
        DescriptionContainer<T> old = pageCache.get(start);
        boolean same = false;
        if (old != null) {
            same = isSameContent(old, received) || containersMatch(old, received);
            containers.remove(old);
            loadedContainers.remove(old);
        }
        int index = 0;
        while (index < containers.size() && containers.get(index).getStartItem() < start) {
            index++;
        }
        containers.add(index, received);
        loadedContainers.add(received);
        pageCache.put(start, received);
        received.updateLastAccessTimeStamp(System.currentTimeMillis());
        currentContainer = received;
        onContainerLoaded(received);
        cacheContainer(received);
        evictIfNeeded(received);
        onResponseReceived();
        return same;
    }

    protected final void storeContainer(DescriptionContainer container) {
        addContainer(container);
    }

    protected final void removeContainer(DescriptionContainer container) {
        containers.remove(container);
        loadedContainers.remove(container);
        pageCache.remove(container.getStartItem());
        if (currentContainer == container) {
            currentContainer = null;
        }
    }

    /** True when the container holds the 0-based position or lies after it. */
    protected final boolean isAffectedByPosition(int position, DescriptionContainer container) {
        return container.getStartItem() - 1 + container.getRealItemsCount() > position;
    }

    /** Drops the pages from the one holding position on, and loads that page again. */
    public void invalidateFrom(int position) {
        synchronized (this) {
            for (int i = containers.size() - 1; i >= 0; i--) {
                if (isAffectedByPosition(position, containers.get(i))) {
                    removeContainer(containers.get(i));
                }
            }
        }
        loadPage(getPageOffset(position));
    }

    /** Loads again every page that is loaded now. */
    public final void refreshPages() {
        List<DescriptionContainer<T>> loaded = new ArrayList<>(containers);
        for (DescriptionContainer<T> container : loaded) {
            removeContainer(container);
        }
        for (DescriptionContainer<T> container : loaded) {
            loadPage(container.getStartItem() - 1);
        }
    }

    /** Forgets all pages and counts and loads the first page again. */
    public final void refreshAll() {
        releaseResources();
        requestTracker.unblock();
        totalCount = 0;
        updateItemCount(0);
        if (pagingAdapter != null) {
            pagingAdapter.refresh();
        }
        loadFirstPage();
    }

    public void reload() {
        refreshAll();
    }

    protected final void requestRefresh() {
        refreshAll();
    }

    public void reset() {
        movingTowardsTop = false;
        clearState();
        refreshAll();
    }

    public void onRefresh() {
        refreshAll();
    }

    // ---- stopping ----

    /** Stops sending pages until the next reset. */
    protected final void stopRequests() {
        requestTracker.block();
        pendingRequest = null;
        requestedStarts.clear();
    }

    protected final void releaseResources() {
        stopRequests();
        containers.clear();
        loadedContainers.clear();
        pageCache.clear();
        checkedItems.clear();
        currentContainer = null;
    }

    public void cancelLoad() {
        getGuiCallback().cancel();
        requestedStarts.clear();
        dialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
    }

    public void onPause() {
        cancelLoad();
    }

    public void onDestroy() {
        releaseResources();
        getGuiCallback().cancel();
        dialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
        pagingActivity = null;
        pagingAdapter = null;
        progressDialog = null;
    }

    public void release() {
        onDestroy();
    }

    // ---- errors ----

    /** Errors that only mean the device is offline: connection and I/O failures. */
    protected static boolean isOfflineError(Exception e, ListQueryDto query) {
        if (e instanceof ModelException) {
            String code = ((ModelException) e).getCode();
            return ModelException.ERR_CONN.equals(code) || ModelException.ERR_IO.equals(code);
        }
        return e instanceof IOException;
    }

    protected final boolean isOfflineModeException(Exception e, ListQueryDto query) {
        return isOfflineError(e, query);
    }

    protected final void handleError(Exception e) {
        showError(e);
    }

    /** Shows the warning screen of the error's code. */
    protected final void showError(Exception e) {
        Activity activity = getActivity();
        if (activity != null && warningFactory != null) {
            String code = e instanceof ModelException ? ((ModelException) e).getCode() : null;
            warningFactory.showWarningFromActivity(activity, code != null ? code : "err_generic");
        }
    }

    /** A local listing failed: local files could not be read. */
    protected final void handleLocalError() {
        showError(new ModelException(ModelException.ERR_IO));
    }

    protected final void showEmptyMessage(String message) {
        if (message != null && toastFactory != null) {
            toastFactory.makeText(message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A dummy page that holds the place of one not loaded: no items. */
    public static class NullDescriptionContainer extends DescriptionContainer {
        private static final long serialVersionUID = 1L;

        public NullDescriptionContainer(AbstractListPagingMechanism owner, int startItem, int size) {
            setStartItem(startItem);
            setEndItem(startItem + size - 1);
            setResultList(Collections.emptyList());
        }

        @Override
        public boolean isNull() {
            return true;
        }
    }

    /** Counts the page requests running; once blocked, no page is asked for. */
    protected static final class RequestTracker {
        private int running;
        private boolean blocked;

        synchronized void onRequestStarted() {
            running++;
        }

        public synchronized void onRequestFinished() {
            if (running > 0) {
                running--;
            }
        }

        public synchronized boolean isBlocked() {
            return blocked;
        }

        synchronized int getRunning() {
            return running;
        }

        synchronized void block() {
            blocked = true;
            running = 0;
        }

        synchronized void unblock() {
            blocked = false;
        }
    }

    /** Whether the list shows search results. */
    protected final class SearchState {

        public boolean isActive() {
            return queryDto instanceof SearchQueryDto;
        }

        public boolean isSearchActive() {
            return isActive();
        }
    }
}
