/*
 * Turns a list of items into a saved selection, reading the contents of each expandable group
 * through a paging mechanism that reports back to this object as its adapter. start splits the
 * input into plain items, kept at once, and a queue of groups. readNextGroup then builds a query
 * for the head group and loads its first page. onPageLoaded appends each page and asks for the
 * next one at offset readCount until the group is done, then moves on to the next group. When the
 * queue is empty the selection is saved, the task is cleared from the shared state and the
 * listener is told. The shared state keeps a single live task: start registers this one and
 * cancels any earlier task.
 */
package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.util.SelectionHandler;
import com.bridato.syncdrive.android.ui.adapters.DynamicListsPagingMechanism;
import com.bridato.syncdrive.android.ui.adapters.DynamicListsPagingMechanismFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Saves a list of items into the selection, each picture album and video collection replaced by
 * the items it holds (read page by page, one group after the other), then tells the listener.
 */
public class AddCollectionToSelectionTask implements PagingAdapter<DescriptionItem> {

    /** Told once the selection is saved, or when the items of a group could not be read. */
    public interface OnFinishedListener {
        /**
         * Called only from readNextGroup, after the selection has been saved.
         */
        void onShareIntentConfirmed(PagingActivity pagingActivity);

        /**
         * Called after cancel(), so the task is already stopped and unregistered when this runs.
         */
        void onShareIntentCancelled(PagingActivity pagingActivity);
    }

    private final Log log;
    private final SelectionHandler selectionHandler;
    private final DynamicListsPagingMechanismFactory pagingMechanismFactory;
    private final QueryLogicHelper queryLogicHelper;
    private final PagingActivity pagingActivity;
    private final List<DescriptionItem> items;
    private final AddCollectionToSelectionState state;
    private final OnFinishedListener listener;
    private final boolean expandPictureAlbums;
    private final boolean expandVideoCollections;
    /**
     * Plain items come first in input order, then each group's items in group order. Expanded
     * items therefore follow every plain item, not the position their group had.
     */
    private final List<DescriptionItem> selection = new ArrayList<DescriptionItem>();
    /**
     * FIFO queue of groups still to read; readNextGroup polls its head.
     */
    private final LinkedList<GroupDescriptionItem> groups = new LinkedList<GroupDescriptionItem>();
    /**
     * Null between groups and after cancel; the callbacks return early while it is null, so a late
     * page from a released mechanism is ignored.
     */
    private DynamicListsPagingMechanism mechanism;
    /**
     * Items read so far from the current group, also the offset of the next page request.
     */
    private int readCount;
    /**
     * Volatile because cancel() may be called by another task's start through the shared state.
     */
    private volatile boolean cancelled;

    public AddCollectionToSelectionTask(Log log, SelectionHandler selectionHandler,
            DynamicListsPagingMechanismFactory pagingMechanismFactory, QueryLogicHelper queryLogicHelper,
            PagingActivity pagingActivity, List<DescriptionItem> items, AddCollectionToSelectionState state,
            OnFinishedListener listener, boolean expandPictureAlbums, boolean expandVideoCollections) {
        this.log = log;
        this.selectionHandler = selectionHandler;
        this.pagingMechanismFactory = pagingMechanismFactory;
        this.queryLogicHelper = queryLogicHelper;
        this.pagingActivity = pagingActivity;
        this.items = items;
        this.state = state;
        this.listener = listener;
        this.expandPictureAlbums = expandPictureAlbums;
        this.expandVideoCollections = expandVideoCollections;
    }

    /** Picture albums here include gallery albums (pictures and videos). */
    public static boolean hasPictureAlbums(List<DescriptionItem> items) {
        for (DescriptionItem item : items) {
            if (item instanceof PictureAlbumsDescriptionItem || item instanceof GalleryAlbumsDescriptionItem) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasVideoCollections(List<DescriptionItem> items) {
        for (DescriptionItem item : items) {
            if (item instanceof VideoCollectionsDescriptionItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets all progress, so calling start again begins from scratch.
     */
    public final void start() {
        cancelled = false;
        // Cancels whatever task was registered before, unless it is this one.
        state.setTask(this);
        selection.clear();
        groups.clear();
        for (DescriptionItem item : items) {
            // The cast relies on every type that getContentType expands being a
            // GroupDescriptionItem.
            if (getContentType(item) != null) {
                groups.add((GroupDescriptionItem) item);
            } else {
                selection.add(item);
            }
        }
        // With no groups this saves and notifies the listener at once, before start returns.
        readNextGroup();
    }

    /**
     * Does not notify the listener; onLoadError does that itself after calling this.
     */
    public final void cancel() {
        cancelled = true;
        releaseMechanism();
        state.clearTask(this);
    }

    /** The type of the list of the group's items, or null for an item that stays as it is. */
    private String getContentType(DescriptionItem item) {
        if (expandPictureAlbums && item instanceof PictureAlbumsDescriptionItem) {
            return "PICTURES_WITH_SPECIFIC_ALBUM";
        } else if (expandPictureAlbums && item instanceof GalleryAlbumsDescriptionItem) {
            return "GALLERY_WITH_SPECIFIC_ALBUM";
        } else if (expandVideoCollections && item instanceof VideoCollectionsDescriptionItem) {
            return "MOVIES_WITH_SPECIFIC_COLLECTION";
        }
        return null;
    }

    private void readNextGroup() {
        // Releases the previous group's mechanism before the next one is created, so at most one
        // is held.
        releaseMechanism();
        if (cancelled) {
            return;
        }
        GroupDescriptionItem group = groups.poll();
        if (group == null) {
            // Reached only when every group has been read, so the whole selection is saved in one
            // call.
            selectionHandler.saveItems(selection);
            state.clearTask(this);
            listener.onShareIntentConfirmed(pagingActivity);
            return;
        }
        ListQueryDto query = new ListQueryDto();
        queryLogicHelper.applyTypeAndSorting(query, getContentType(group), null, null, 1);
        query.setStartItem(1);
        // The group UID goes into the collection name field and the group's display name into the
        // album name.
        query.setCollectionName(group.getGroupUID());
        query.setAlbumName(group.getCollectionName());
        // Resets the offset, so the new group's paging starts from zero.
        readCount = 0;
        mechanism = pagingMechanismFactory.create(pagingActivity, this, query, false, false);
        mechanism.loadPage(0);
    }

    private void releaseMechanism() {
        DynamicListsPagingMechanism current = mechanism;
        // The field is cleared before release() so the task never keeps a released mechanism.
        mechanism = null;
        if (current != null) {
            current.release();
        }
    }

    @Override
    public void onPageLoaded(boolean success, int position, DescriptionContainer<DescriptionItem> container,
            boolean isRefresh) {
        // A null container stops the current group without moving on or notifying anyone.
        if (cancelled || mechanism == null || container == null) {
            return;
        }
        List<DescriptionItem> page = container.getResultList();
        if (page != null) {
            selection.addAll(page);
            readCount += page.size();
        }
        // Example: with 120 items in pages of 50, readCount goes 50, then 100, with a request at
        // each of those offsets, and reaches 120, which ends the group. An empty page or a final
        // container also ends it, so a total that is never reached cannot cause an endless loop.
        if (page != null && !page.isEmpty() && !container.isFinalContainer() && readCount < container.getTotalCount()) {
            mechanism.loadPage(readCount);
        } else {
            readNextGroup();
        }
    }

    @Override
    public void onLoadError(Exception e, boolean isRefresh) {
        if (cancelled || mechanism == null) {
            return;
        }
        // the paging mechanism reports an empty group this way
        if (e instanceof ModelException && "err_need_clear_thumbnails".equals(((ModelException) e).getCode())) {
            readNextGroup();
            return;
        }
        log.e("AddCollectionToSelectionTask", "items of a group not read", e);
        // Cancelling first stops the mechanism and clears the shared state before the listener
        // runs.
        cancel();
        listener.onShareIntentCancelled(pagingActivity);
    }

    @Override
    public int indexOfItem(DescriptionItem item) {
        // Searches the whole selection, plain items included, not just the current group.
        return selection.indexOf(item);
    }

    @Override
    public void refresh() {
        // nothing is shown
    }

    @Override
    public void onPageSelected(int position) {
        // nothing is shown
    }

    @Override
    public boolean onProgressAction(ListGuiCallback.ProgressAction action, String title, Object extra) {
        return false;
    }

    @Override
    public String[] getItemNames(int index) {
        // Out-of-range indexes give null rather than throwing.
        return index >= 0 && index < selection.size() ? new String[] {selection.get(index).getTitle()} : null;
    }
}
