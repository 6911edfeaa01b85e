/*
 * Decides which thumbnails the thumbnail cache should hold as a grid scrolls, and requests pages
 * of items near the visible area. onScroll is the entry point. An event faster than an adaptive
 * speed limit only retunes that limit. A slower event that has moved at least three rows collects
 * the content tokens of thumbnail-type items in a window ahead of the view and passes them to the
 * cache manager's swapFiles. The count swapFiles returns feeds adjustSpeed, so a busy cache lowers
 * the limit and an idle one raises it. A short-lived list of recently requested ids keeps the same
 * page from being requested twice, and setGridSize must be called before onScroll does any work.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;

public class RamThumbnailSwappingHandler<T extends AbstractDescriptionItem>
{
    /**
     * Speed limit for onScroll: an event with a higher speed loads nothing. It starts at 1800 and
     * only adjustSpeed changes it.
     */
    private float scrollSpeed;

    /**
     * Cap for scrollSpeed. Increments stop once scrollSpeed reaches maxSpeed - 100, so with 14800
     * it settles at 14700.
     */
    private float maxSpeed;
    private final Log log;
    private int rowHeight;
    private int columnCount;
    /**
     * Levels compared with the previous call's task count to choose a drop of 300, 600 or 1200 in
     * adjustSpeed.
     */
    private int firstSpeedLevel;
    private int secondSpeedLevel;
    /**
     * Direction of the last handled event; a change of direction is recorded without loading
     * anything.
     */
    private ViewMovingAction viewMovingAction = ViewMovingAction.TO_BOTTOM;
    /**
     * Last row-aligned target that triggered a load; moves are measured from here, not from every
     * event.
     */
    private int lastPosition;

    private final ThumbnailCacheManagerProvider thumbnailCacheProvider;
    private final AbstractListPagingMechanism<T> pagingMechanism;

    /**
     * Start of the last upward window; both bounds start at 0.
     */
    private int loadedTop;
    /**
     * Exclusive end of the last downward window; the next window is trimmed to the part beyond it.
     */
    private int loadedBottom;
    /**
     * Minimum move between loads, three rows of positions; set by setGridSize.
     */
    private int moveThreshold;

    /**
     * Pairs of [id returned by loadPages, time in ms], oldest first, never more than
     * maxRecentLoads.
     */
    private final ArrayList<long[]> recentLoads;
    private final int maxRecentLoads = 12;

    /**
     * Tokens for one swapFiles call; cleared before each window is walked and after each handled
     * event.
     */
    private final ArrayList<String> pendingTokens = new ArrayList<String>();

    /**
     * Active task count passed to the previous adjustSpeed call.
     */
    private int speedLevel = 0;

    /**
     * heavyHeads picks a higher cap and higher task-count levels, so more active tasks are needed
     * before the limit drops steeply.
     */
    public RamThumbnailSwappingHandler(final Log log, final ThumbnailCacheManagerProvider thumbnailCacheProvider, final AbstractListPagingMechanism<T> pagingMechanism, final boolean heavyHeads)
    {
        scrollSpeed = 1800;
        this.recentLoads = new ArrayList<long[]>();
        this.log = log;
        this.thumbnailCacheProvider = thumbnailCacheProvider;
        this.pagingMechanism = pagingMechanism;

        if (heavyHeads){
            maxSpeed = 22000;
            firstSpeedLevel = 8;
            secondSpeedLevel = 18;
        } else {
            maxSpeed = 14800;
            firstSpeedLevel = 3;
            secondSpeedLevel = 5;
        }
    }

    /**
     * rowHeight is used as a count of positions: each window spans rowHeight positions. With 4
     * columns moveThreshold is 12. Until this runs, columnCount is 0 and onScroll returns early.
     */
    public final void setGridSize(final int rowHeight, final int columnCount){
        this.rowHeight = rowHeight;
        this.columnCount = columnCount;
        this.moveThreshold = columnCount * 3;
    }

    /**
     * Zero active tasks raise the limit by 100, up to the cap, and exactly one leaves it
     * unchanged. Any other count lowers it while it is above 1900, by 300, 600 or 1200, depending
     * on where the previous count stood against the two levels. Example without heavyHeads: a
     * previous count of 4 and a current count of 2 take a limit of 5000 to 4400.
     */
    private void adjustSpeed(final int positiveTasks) {
        if (positiveTasks == 0) {
            if (scrollSpeed < (maxSpeed - 100)) {
                scrollSpeed = scrollSpeed + 100;
            }
        } else if (positiveTasks > 0 && positiveTasks < 2) {
            // debug log arguments
            final Object[] logArgs = { (int) scrollSpeed };
        } else {
            // The 1900 check comes before the step, so a limit of 2000 can still fall to 1700.
            if (scrollSpeed > 1900) {
                if (speedLevel < firstSpeedLevel){
                    scrollSpeed = scrollSpeed - 300;
                } else if (speedLevel < secondSpeedLevel){
                    scrollSpeed = scrollSpeed - 600;
                } else {
                    scrollSpeed = scrollSpeed - 1200;
                    // debug log arguments
                    final Object[] logArgs = { speedLevel, positiveTasks, secondSpeedLevel, (int) scrollSpeed };
                }
            }
        }
        speedLevel = positiveTasks;
    }

    /**
     * Drops the oldest entries until the new ids fit, then clears the whole list if its newest
     * entry is stale, then appends each id with the current time. Null or empty input changes
     * nothing.
     */
    private void addRecentIds(final int[] ids) {
        if (ids != null && ids.length > 0) {
            //Make room for new items
            while (recentLoads.size() + ids.length > maxRecentLoads) {
                recentLoads.remove(0);
            }

            expireRecentIds();

            for (int id : ids) {
                recentLoads.add(new long[] { id, System.currentTimeMillis() });
            }
        }
    }

    /**
     * Judges only the newest entry, so all entries expire together once it is more than 25 seconds
     * old.
     */
    private void expireRecentIds() {
        final int oldSize = recentLoads.size();
        if (oldSize > 0 && Math.abs(System.currentTimeMillis() - recentLoads.get(recentLoads.size() - 1)[1]) > 25000) {
            recentLoads.clear();
            // debug log arguments
            final Object[] logArgs = { oldSize };
        }
    }

    /**
     * The stored long is cast to int before it is compared.
     */
    private boolean isRecentlyLoaded(final int id) {
        boolean flag = false;
        for (long[] ids : recentLoads) {
            if ((int) ids[0] == id) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Removes only the first match, then applies the 25-second expiry.
     */
    public final void removeRecentId(final int id) {
        for (int i = 0; i < recentLoads.size(); i++) {
            if (recentLoads.get(i)[0] == id) {
                recentLoads.remove(i);
                break;
            }
        }
        expireRecentIds();
    }

    /** A page arrived (1-based start item): its offset is no longer a recent request. */
    public final void onItemsLoaded(final int startItem) {
        removeRecentId(startItem - 1);
    }

    /**
     * Only pictures, movies and share items are swapped; other types are skipped even when they
     * carry a content token.
     */
    private static boolean isThumbnailItem(final AbstractDescriptionItem item) {
        return item instanceof PictureDescriptionItem || item instanceof MovieDescriptionItem || item instanceof ShareDescriptionItem;
    }

    /**
     * A too-fast event, an unset grid, a move shorter than three rows, or a window bound equal to
     * the last one ends the method early. Each of these skips the final adjustSpeed call and
     * leaves viewMovingAction unchanged.
     */
    public final void onScroll(final int position, final ViewMovingAction action, final float speed){
        boolean returnFlag = false;

        // don't execute if scroll differs too much from maximum:
        if (speed > scrollSpeed) {
            // The cache's active task count retunes the limit during fast scrolling, so later
            // events can pass once the cache is idle.
            final int positiveTasks = thumbnailCacheProvider.getThumbnailCacheManager().getActiveTaskCount();

            adjustSpeed(positiveTasks);
            returnFlag = true;
        }

        if (returnFlag || columnCount == 0) {
            return;
        }

        int targetPosition = position;

        // A downward target is rounded up to the next row start. Position 7 with 3 columns gives 7
        // / 3 = 2, then (2 + 1) * 3 = 9. An upward target is left unchanged.
        if (action == ViewMovingAction.TO_BOTTOM && targetPosition % columnCount != 0){
            int newI = 0;
            newI = (int) Math.floor(targetPosition / columnCount);
            newI = (newI + 1) * columnCount;
            targetPosition = newI;
        }

        if (lastPosition != targetPosition || viewMovingAction != action){
            int positiveTasks = 0;
            //Here I have a position at the end of the row
            if (viewMovingAction == action){
                // lastPosition is not updated on this return, so small moves add up. With 3
                // columns the threshold is 9, and a target of 9 after a load at 0 passes.
                if (Math.abs(targetPosition - lastPosition) < moveThreshold){
                    return;
                }

                pendingTokens.clear();

                // The window is rowHeight positions above targetPosition, clamped at 0. It is shortened to the
                // distance from the previous loadedTop.
                if (action == ViewMovingAction.TO_TOP){
                    int loadFrom = targetPosition;
                    loadFrom -= rowHeight * 1;
                    if (loadFrom < 0){
                        loadFrom = 0;	// first position
                    }
                    if (loadedTop == loadFrom) { // we already have this
                        return;
                    }

                    int loadCount = targetPosition - loadFrom;	// always load this row
                    if (action == viewMovingAction){
                        if (loadCount >= Math.abs(loadedTop - loadFrom)){
                            loadCount = Math.abs(loadedTop - loadFrom);
                        }
                    }

                    boolean stopRecursion = false;

                    // Example: a target of 50 and rowHeight 20 give loadFrom 30 and loadCount 20.
                    // A previous loadedTop of 40 cuts loadCount to 10, so only positions 30 to 39
                    // are visited.
                    for (int iDebug = loadFrom; iDebug < loadFrom + loadCount; ++iDebug) {
                        final T item = pagingMechanism.getItem(iDebug);
                        // The first absent item requests its page once, unless that page was
                        // recently requested, and blocks further page requests in this pass. Items
                        // that are present but have no token are skipped.
                        if (item == null || item.getContentToken() == null) {
                            // stop further loading
                            if (!stopRecursion && item == null) {
                                final int page = pagingMechanism.getPage(iDebug);
                                if (!isRecentlyLoaded(pagingMechanism.offsetPosition(iDebug, -1))) {
                                    addRecentIds(pagingMechanism.loadPages(page, 1, -1));
                                }
                                stopRecursion = true;
                            }
                        }
                        else if (isThumbnailItem(item)) {
                            pendingTokens.add(item.getContentToken());
                        }
                    }
                    // Runs only when no item in the window was absent. A -1 from findOffset skips
                    // it; otherwise the position it leads to is requested when its item is absent
                    // and was not recently requested.
                    if (!stopRecursion) {
                        final int pages = pagingMechanism.findOffset(loadFrom, false, 5);
                        if (pages != -1){
                            final int ids = pagingMechanism.offsetPosition(loadFrom, -pages);
                            final T idItem = pagingMechanism.getItem(ids);
                            if (idItem == null && !isRecentlyLoaded(ids)) {
                                addRecentIds(pagingMechanism.loadPages(ids, 0, -1));
                            }
                        }
                    }
                    if (!pendingTokens.isEmpty()){
                        // The return value becomes the task count given to adjustSpeed.
                        positiveTasks = thumbnailCacheProvider.getThumbnailCacheManager().swapFiles(pendingTokens);
                    }
                    // Stored even when nothing was swapped, so the same window is not walked
                    // again.
                    loadedTop = loadFrom;
                } else {
                    // The window ends at targetPosition + rowHeight, clamped to the total count. For example,
                    // targetPosition 12, rowHeight 20 and total 25 give an end of 25.
                    int loadCount = rowHeight * 1;
                    loadCount += targetPosition;	// always load this row
                    if (loadCount > pagingMechanism.getTotalCount()) {
                        loadCount = pagingMechanism.getTotalCount();
                    }
                    if (loadedBottom == loadCount) { // we already have this
                        return;
                    }
                    // Last index inside the window; loadCount itself is exclusive.
                    int loadFrom = loadCount - 1;

                    // Example with a total of 100: a target of 12 and rowHeight 20 give loadCount
                    // 32 and a span of 20. A previous loadedBottom of 27 cuts the span to 5, so
                    // firstLoad becomes 32 - 5 = 27 and positions 31 down to 27 are visited.
                    // Without the cut, firstLoad would be 12.
                    int firstLoad = loadCount - targetPosition;
                    if (action == viewMovingAction){
                        if (firstLoad >= Math.abs(loadedBottom - loadCount)){
                            firstLoad = Math.abs(loadedBottom - loadCount);
                        }
                    }

                    firstLoad = loadCount - firstLoad;

                    boolean stopRecursion = false;

                    // Walks backwards from the window end down to firstLoad.
                    for (int iDebug = loadFrom; iDebug >= firstLoad; --iDebug) {
                        T item = pagingMechanism.getItem(iDebug);
                        if (item != null && item.getContentToken() != null) {
                            if (isThumbnailItem(item)) {
                                pendingTokens.add(item.getContentToken());
                            }
                        } else if (!stopRecursion && item == null) {
                            // Same single page request as the upward pass, using +1 and 1 in place
                            // of -1.
                            final int page = pagingMechanism.getPage(iDebug);
                            if (!isRecentlyLoaded(pagingMechanism.offsetPosition(iDebug, 1))) {
                                addRecentIds(pagingMechanism.loadPages(page, 1, 1));
                            }
                            stopRecursion = true;
                        }
                    }
                    if (!stopRecursion) {
                        // Starts from loadCount with findOffset's flag set to true and moves
                        // forward by its result rather than backward.
                        final int pages = pagingMechanism.findOffset(loadCount, true, 5);
                        if (pages != -1){
                            final int ids = pagingMechanism.offsetPosition(loadCount, pages);
                            final T idItem = pagingMechanism.getItem(ids);
                            if (idItem == null && !isRecentlyLoaded(ids)) {
                                addRecentIds(pagingMechanism.loadPages(ids, 0, 1));
                            }
                        }
                    }
                    if (!pendingTokens.isEmpty()){
                        positiveTasks = thumbnailCacheProvider.getThumbnailCacheManager().swapFiles(pendingTokens);
                    }
                    // Equals loadCount, so repeating this window returns at the loadedBottom
                    // check.
                    loadedBottom = loadFrom + 1;
                }
                // Updated only after a load in the same direction.
                lastPosition = targetPosition;
            }
            // Gets 0 when nothing was swapped or the direction just changed, which raises the
            // limit by 100.
            adjustSpeed(positiveTasks);

            pendingTokens.clear();

            // After a direction change, the next event is measured against the old lastPosition.
            viewMovingAction = action;
        }
    }

    /** Which way the list is scrolling. */
    public enum ViewMovingAction {
        TO_TOP, TO_BOTTOM
    }
}
