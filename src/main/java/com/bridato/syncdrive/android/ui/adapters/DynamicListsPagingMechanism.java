/*
 * Loads a list of description items page by page from a local or remote data end point, keeps the
 * returned page containers in a bounded cache and hands them to a paging adapter. A page request
 * goes from requestPage through the inherited loading code to executeQuery, which picks an end
 * point method by the query's type of item. The end point answers through PageResultCallback,
 * which posts an ApplyResultRunnable to the UI thread to store the container and notify the
 * adapter. All live instances sit in a static registry and share static container limits and a
 * cached item total, so one instance can trim another's cache. release must be called when a list
 * goes away, so the instance leaves that registry and drops its activity and adapter.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.adapters.RamDescriptionContainerHandler;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback.ProgressAction;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.DataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.RemoteDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.PathListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SongGroupsQueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.DataStorage;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.Storage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.inject.Provider;

/**
 * Pages description items for a list screen. It also acts as an OnDescriptionContainerListener, so
 * other instances can ask it to shrink its cache through getFirstVisibleIndex and to report its
 * size through getLastVisibleIndex.
 */
public class DynamicListsPagingMechanism extends AbstractListPagingMechanism<DescriptionItem>
        implements Constants, OnDescriptionContainerListener {
    /**
     * Container limit shared by every instance. Outside shared cache mode the constructor rewrites
     * it from the page size, so each new instance starts from the value the previous one left.
     */
    private static int maxContainers = 10;
    /**
     * Sum of loaded containers over all registered instances. updateCacheCounts refreshes it, and
     * the constructor reads it to decide whether to trim at once.
     */
    private static int totalCachedItems = 0;
    /**
     * Registry of live instances. Entries are added in the constructor and removed only in
     * release, and each instance walks the list to count and trim the others.
     */
    private static ArrayList<OnDescriptionContainerListener> activeMechanisms = new ArrayList<>();
    /**
     * Recent page requests keyed by start position, kept to at most maxContainers entries by
     * requestPage. requestPage adds and retries entries, and applyReceivedContainer marks them
     * answered.
     */
    final Queue<CorruptedRequestParams> requestQueue;
    final boolean autoRefresh;
    /**
     * Cleared by disableAutoReload; while false, ApplyResultRunnable skips its refresh on an empty
     * result.
     */
    boolean autoReloadEnabled;
    /**
     * Set once a success container or an error has come back.
     */
    boolean resultReceived;
    final DataStorage dataStorage;
    final OfflineModeManager offlineModeManager;
    private final CacheMaintenanceAlgorithm cacheMaintenanceAlgorithm;
    private final Provider<LocalDataEndPoint> localEndPointProvider;
    private final Provider<RemoteDataEndPoint> remoteEndPointProvider;
    /**
     * Containers held by the other registered instances. It is added to this instance's own count
     * when checking against maxCachedItems.
     */
    private int otherListenersItemCount;
    /**
     * Page distance within which a container counts as a neighbour of the current page and gets a
     * zero age during eviction. It is a quarter of maxContainers, for example round(10 * 0.25f) =
     * 3.
     */
    private int neighbourRange;
    private boolean sharedCacheMode;
    /**
     * Budget for containers across all instances. Outside shared cache mode it comes from the
     * device properties; inside it, it is twice the current maxContainers (20 when maxContainers
     * is 10).
     */
    private final int maxCachedItems;
    private final int maxPageSize;
    private final PageCountHelper pageCountHelper;
    private final RamDescriptionContainerHandler ramContainerHandler;
    final AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> guiCallback;
    /**
     * 2 selects the local end point and 1 the remote one; any other value makes the constructor
     * throw.
     */
    private int queryMode;

    /**
     * Wires dependencies, registers the instance, sizes its cache and picks the end point by query
     * mode. setPagingActivity runs before the cache checks because updateCacheCounts does nothing
     * without a paging activity. A query mode other than 1 or 2 ends construction with a
     * RuntimeException.
     */
    public DynamicListsPagingMechanism(Log log, ApiConfigManager apiConfigManager, Storage storage,
            AuthenticationStorage authenticationStorage,
            Provider<LocalDataEndPoint> localEndPointProvider,
            Provider<RemoteDataEndPoint> remoteEndPointProvider, DataStorage dataStorage,
            DeviceProperties deviceProperties, OfflineModeManager offlineModeManager,
            PageCountHelper pageCountHelper, DialogFactory dialogFactory, ToastFactory toastFactory,
            WarningFactory warningFactory, BaseActivityUtils baseActivityUtils,
            ActivityRuntimeState activityRuntimeState, PagingActivity pagingActivity,
            PagingAdapter<DescriptionItem> pagingAdapter, ListQueryDto listQueryDto,
            RamDescriptionContainerHandler ramContainerHandler, boolean autoRefresh) {
        super(log, storage, toastFactory, warningFactory, baseActivityUtils, activityRuntimeState,
                dialogFactory);
        this.cacheMaintenanceAlgorithm =
                CacheMaintenanceAlgorithm.REMOVE_OLDEST_BUT_NOT_NEIGHBOURS;
        this.autoReloadEnabled = true;
        this.resultReceived = false;
        this.requestQueue = new ConcurrentLinkedQueue<>();
        this.sharedCacheMode = false;
        this.otherListenersItemCount = 0;
        // Provisional neighbour range from the current limit; it is recomputed further down once
        // maxContainers may have changed.
        this.neighbourRange = Math.round(((float) maxContainers) * 0.25f);
        this.dataStorage = dataStorage;
        this.localEndPointProvider = localEndPointProvider;
        this.remoteEndPointProvider = remoteEndPointProvider;
        // Shared cache mode decides the cache budget below. It also decides whether RAM caching,
        // retried page requests and content comparison apply in the other methods.
        this.sharedCacheMode = apiConfigManager.isSharedCacheModeEnabled();
        this.offlineModeManager = offlineModeManager;
        this.pageCountHelper = pageCountHelper;
        this.ramContainerHandler = ramContainerHandler;
        if (!this.sharedCacheMode) {
            this.maxCachedItems = deviceProperties.getPreviewSizeDp();
            this.maxPageSize = deviceProperties.getIconSizeDp();
        } else {
            this.maxCachedItems = maxContainers * 2;
            this.maxPageSize = maxContainers;
        }
        // Removing first keeps this instance from being listed twice.
        activeMechanisms.remove(this);
        activeMechanisms.add(this);
        this.pagingAdapter = pagingAdapter;
        this.queryDto = listQueryDto;
        this.autoRefresh = autoRefresh;
        setPagingActivity(pagingActivity);
        // When the shared total already meets this instance's budget, the other instances are also
        // asked to trim. Otherwise only their containers are counted.
        if (totalCachedItems >= this.maxCachedItems) {
            recountOtherItems();
            updateCacheCounts();
        } else {
            recountOtherItems();
        }
        // Page size comes from the query; a zero or negative value leaves maxContainers untouched.
        pageSize = this.pageCountHelper.getPageCount(this.queryDto);
        if (pageSize > 0) {
            if (!this.sharedCacheMode) {
                // The limit becomes the larger of the current limit and 2000 / pageSize, capped by
                // maxPageSize, minus one. Example: limit 10, pageSize 50 and maxPageSize 48 give
                // min(max(10, 40), 48) - 1 = 39.
                maxContainers = Math.min(Math.max(maxContainers, 2000 / pageSize), this.maxPageSize) - 1;
            }
            Object[] os = {maxContainers, this.maxCachedItems, this.maxPageSize};
        }
        this.queryMode = this.queryDto.getMode();
        this.neighbourRange = Math.round(((float) maxContainers) * 0.25f);
        // Mode 2 reads through the local end point, mode 1 through the remote one.
        if (2 == this.queryMode) {
            this.dataEndPoint = localEndPointProvider.get();
        } else if (1 == this.queryMode) {
            this.dataEndPoint = remoteEndPointProvider.get();
        } else {
            throw new RuntimeException(
                    "mode not passed to " + getClass().getCanonicalName());
        }
        // One callback serves every request of this instance; cancelLoad, resetLoading and release
        // cancel it.
        this.guiCallback = new PageResultCallback(this, this.log);
        // The callback gets the application context only when an activity is attached at
        // construction.
        if (getActivity() != null) {
            this.guiCallback.setContext(getActivity().getApplicationContext());
        }
    }

    /**
     * Starts the end point call that fits the query's type of item; the result arrives later on
     * guiCallback. Several types share one call: RECENT, ALL and ALL_FILES all use getFiles, and
     * the timeline types reuse the album or collection calls. A type that matches no branch,
     * including null, starts no end point call, so nothing reaches guiCallback from here.
     */
    @Override
    protected final void executeQuery(ListQueryDto dto) {
        String typeOfItem = dto.getTypeOfItem();
        (new Object[1])[0] = typeOfItem;
        // dataEndPoint was set in the constructor to the local or remote end point, according to
        // the query mode.
        DataEndPoint endPoint = (DataEndPoint) this.dataEndPoint;
        if ("MOVIE".equals(typeOfItem)) {
            endPoint.getMovies(dto, this.guiCallback);
        } else if ("VIDEO_FAVORITES".equals(typeOfItem)) {
            endPoint.getVideoFavorites(dto, this.guiCallback);
        } else if ("SONG".equals(typeOfItem)) {
            endPoint.getSongs(dto, this.guiCallback);
        } else if ("SONG_FAVORITES".equals(typeOfItem)) {
            endPoint.getSongFavorites(dto, this.guiCallback);
        } else if ("PICTURE".equals(typeOfItem)) {
            endPoint.getPictures(dto, this.guiCallback);
        } else if ("PICTURE_FAVORITES".equals(typeOfItem)) {
            endPoint.getPictureFavorites(dto, this.guiCallback);
        } else if ("MONTH_TIMELINE_IMAGES".equals(typeOfItem)) {
            endPoint.getMonthTimelineImages(dto, this.guiCallback);
        } else if ("GALLERY".equals(typeOfItem)) {
            endPoint.getGallery(dto, this.guiCallback);
        } else if ("GALLERY_FAVORITES".equals(typeOfItem)) {
            endPoint.getGalleryFavorites(dto, this.guiCallback);
        } else if ("MONTH_TIMELINE_GALLERY".equals(typeOfItem)) {
            endPoint.getMonthTimelineGallery(dto, this.guiCallback);
        } else if ("MONTH_TIMELINE_VIDEOS".equals(typeOfItem)) {
            endPoint.getMonthTimelineVideos(dto, this.guiCallback);
        } else if ("DOCUMENT".equals(typeOfItem)) {
            endPoint.getDocuments(dto, this.guiCallback);
        } else if ("DOCUMENT_FAVORITES".equals(typeOfItem)) {
            endPoint.getDocumentFavorites(dto, this.guiCallback);
        } else if ("RECENT".equals(typeOfItem)) {
            endPoint.getFiles(dto, this.guiCallback);
        } else if ("ALL".equals(typeOfItem)
                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_BY_ME".equals(typeOfItem)
                || "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(typeOfItem)) {
            endPoint.getFiles(dto, this.guiCallback);
        } else if ("ALBUMS".equals(typeOfItem)) {
            endPoint.getAlbums(dto, this.guiCallback);
        } else if ("ARTISTS".equals(typeOfItem)) {
            endPoint.getArtists(dto, this.guiCallback);
        } else if ("GENRES".equals(typeOfItem)) {
            endPoint.getGenres(dto, this.guiCallback);
        } else if ("PLAYLISTS".equals(typeOfItem)) {
            endPoint.getPlaylists(dto, this.guiCallback);
        } else if ("COLLECTIONS".equals(typeOfItem)) {
            endPoint.getCollections(dto, this.guiCallback);
        } else if ("PICTURE_ALBUMS".equals(typeOfItem)) {
            endPoint.getPictureAlbums(dto, this.guiCallback);
        } else if ("GALLERY_ALBUMS".equals(typeOfItem)) {
            endPoint.getGalleryAlbums(dto, this.guiCallback);
        } else if ("SONG_WITH_SPECIFIC_ALBUM".equals(typeOfItem)) {
            endPoint.getSongsOfAlbum(dto, this.guiCallback);
        } else if ("SONG_WITH_SPECIFIC_ARTIST".equals(typeOfItem)) {
            endPoint.getSongsOfArtist(dto, this.guiCallback);
        } else if ("SONG_WITH_SPECIFIC_GENRE".equals(typeOfItem)) {
            endPoint.getSongsOfGenre(dto, this.guiCallback);
        } else if ("SONG_WITH_SPECIFIC_PLAYLIST".equals(typeOfItem)
                || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(typeOfItem)
                || "SONG_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(typeOfItem)) {
            endPoint.getSongsOfPlaylist(dto, this.guiCallback);
        } else if ("MOVIES_WITH_SPECIFIC_COLLECTION".equals(typeOfItem)
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_BY_ME".equals(typeOfItem)
                || "VIDEO_WITH_SPECIFIC_PLAYLIST_SHARE_WITH_ME".equals(typeOfItem)) {
            endPoint.getMoviesOfCollection(dto, this.guiCallback);
        } else if ("PICTURES_WITH_SPECIFIC_ALBUM".equals(typeOfItem)
                || "PICTURE_WITH_SPECIFIC_ALBUM_SHARE_BY_ME".equals(typeOfItem)
                || "PICTURES_WITH_SPECIFIC_ALBUM_SHARE_WITH_ME".equals(typeOfItem)) {
            endPoint.getPicturesOfAlbum(dto, this.guiCallback);
        } else if ("PICTURES_WITH_SPECIFIC_TIMELINE".equals(typeOfItem)) {
            endPoint.getPicturesOfAlbum(dto, this.guiCallback);
        } else if ("GALLERY_WITH_SPECIFIC_ALBUM".equals(typeOfItem)) {
            endPoint.getGalleryOfAlbum(dto, this.guiCallback);
        } else if ("GALLERY_WITH_SPECIFIC_TIMELINE".equals(typeOfItem)) {
            endPoint.getGalleryOfAlbum(dto, this.guiCallback);
        } else if ("MOVIES_WITH_SPECIFIC_TIMELINE".equals(typeOfItem)) {
            endPoint.getMoviesOfCollection(dto, this.guiCallback);
        } else if ("ALBUM_WITH_SPECIFIC_ARTIST".equals(typeOfItem)) {
            endPoint.getAlbumsOfArtist(dto, this.guiCallback);
        } else if ("LAST_UPLOAD".equals(typeOfItem)) {
            endPoint.getLastUploads(dto, this.guiCallback);
        } else if ("LAST_DOWNLOAD".equals(typeOfItem)) {
            endPoint.getLastDownloads(dto, this.guiCallback);
        } else if ("REPOSITORY".equals(typeOfItem)) {
            endPoint.getRepositories(dto, this.guiCallback);
        } else if ("PLAY_NOW_ITEM".equals(typeOfItem)) {
            endPoint.getPlayNowItems(dto, this.guiCallback);
        } else if ("PICTURE_SELECTED".equals(typeOfItem)
                || "PICTURE_ALBUMS_SELECTED".equals(typeOfItem)
                || "GALLERY_SELECTED".equals(typeOfItem)
                || "GALLERY_ALBUMS_SELECTED".equals(typeOfItem)
                || "VIDEO_SELECTED".equals(typeOfItem)
                || "VIDEO_PLAYLIST_SELECTED".equals(typeOfItem)
                || "SONG_SELECTED".equals(typeOfItem)
                || "SONG_PLAYLIST_SELECTED".equals(typeOfItem)
                || "FOLDERS_SELECTED".equals(typeOfItem)
                || "DOCUMENT_SELECTED".equals(typeOfItem)) {
            endPoint.getSelectedItems(dto, this.guiCallback);
        } else if ("ALL_FILES".equals(typeOfItem)) {
            endPoint.getFiles(dto, this.guiCallback);
        }
    }

    /**
     * Acts only in shared cache mode. There it caps the query's concurrency at 2 and looks up a
     * container in the RAM handler, keyed by the query's hash code. A hit is marked for reload and
     * as RAM-sourced, stored, used for the total count only if none is known yet, and shown at
     * once. A miss stores a NullDescriptionContainer placeholder starting at pStartItem and
     * spanning one page size.
     */
    @Override
    protected final void loadFromRamCache(ListQueryDto pListQueryDto, int pStartItem) {
        if (this.sharedCacheMode) {
            pListQueryDto.setMaxAllowedConcurrentQueries(2);
            DescriptionContainer<DescriptionItem> container = this.ramContainerHandler.getContainer(
                    Integer.valueOf(pListQueryDto.hashCode()));
            if (container != null) {
                container.setNeedToReload(true);
                container.setFromRamCache(true);
                addContainer(container);
                if (this.totalCount == 0) {
                    setTotalCount(container.getTotalCount());
                }
                if (this.pagingAdapter != null) {
                    this.pagingAdapter.onPageLoaded(false, 0, container, false);
                }
            } else {
                addContainer(new NullDescriptionContainer(this, pStartItem, pageSize));
            }
        }
    }

    /**
     * Loads the page at pPosition unless requests are blocked or shared cache mode is on. A new
     * position is loaded and queued, and the oldest queued entry is dropped once the queue holds
     * maxContainers. A position already queued is loaded again only after its previous response
     * has arrived and while it has had fewer than 2 retries. So one position is requested at most
     * three times while it stays in the queue.
     */
    public final void requestPage(int pPosition) {
        if (!this.requestTracker.isBlocked() && !this.sharedCacheMode) {
            boolean requested;
            // The lookup matches by position alone, through CorruptedRequestParams.equals.
            if (!this.requestQueue.contains(new CorruptedRequestParams(pPosition))) {
                (new Object[1])[0] = pPosition;
                loadPage(pPosition);
                // Example: with maxContainers 10 and ten queued positions, the oldest is removed
                // before the new one is added, and its retry count is lost with it.
                if (this.requestQueue.size() >= maxContainers) {
                    this.requestQueue.poll();
                }
                this.requestQueue.offer(new CorruptedRequestParams(pPosition));
                requested = true;
            } else {
                // Locked while each matching entry's retry state is read and changed.
                synchronized (this.requestQueue) {
                    requested = false;
                    for (CorruptedRequestParams params : this.requestQueue) {
                        if (params != null && params.position == pPosition) {
                            // retry a page only after its previous response has arrived
                            if (params.retryCount < 2 && params.responseReceived) {
                                Object[] os = {params.retryCount, params.position};
                                loadPage(pPosition);
                                // Clearing responseReceived blocks a further retry until
                                // applyReceivedContainer sees the answer to this one.
                                params.retryCount++;
                                params.responseReceived = false;
                                requested = true;
                                continue;
                            }
                            (new Object[1])[0] = params.position;
                        }
                    }
                }
            }
            if (!requested) {
                (new Object[1])[0] = pPosition;
            }
        }
    }

    /**
     * Marks the request for the container's start item as answered, stores the container
     * and updates the total count.
     */
    boolean applyReceivedContainer(DescriptionContainer pContainer) {
        int startItem = pContainer.getStartItem();
        // Flagging the queued entry as answered is what lets requestPage retry that position. The
        // value returned from addContainer is used by ApplyResultRunnable as the in-range flag for
        // the adapter.
        if (this.requestQueue.contains(new CorruptedRequestParams(startItem))) {
            for (CorruptedRequestParams params : this.requestQueue) {
                if (params != null && params.position == startItem) {
                    params.responseReceived = true;
                }
            }
        }
        boolean added = addContainer(pContainer);
        setTotalCount(pContainer.getTotalCount());
        return added;
    }

    /**
     * Called with the newly stored container. It fires when this instance holds more than
     * maxContainers, or when all instances together exceed maxCachedItems; for example, 3
     * containers elsewhere plus 18 here against a budget of 20 triggers it. At most one container
     * is removed here, then the shared counts are refreshed, which can also trim other instances.
     */
    @Override
    protected final void evictIfNeeded(DescriptionContainer pContainer) {
        if (this.loadedContainers.size() > maxContainers
                || this.otherListenersItemCount + this.loadedContainers.size() > this.maxCachedItems) {
            DescriptionContainer<DescriptionItem> container = selectContainerToEvict(pContainer);
            if (container != null) {
                removeContainer(container);
            }
            updateCacheCounts();
        }
    }

    /**
     * Copies results to the RAM handler only outside shared cache mode. It skips containers
     * already taken from RAM and null placeholders.
     */
    @Override
    protected final void cacheContainer(DescriptionContainer pContainer) {
        if (!this.sharedCacheMode && !pContainer.isFromRamCache() && !pContainer.isNull()) {
            this.ramContainerHandler.putContainer(pContainer);
        }
    }

    /**
     * Picks one container to drop relative to pCurrentContainer, and returns null when there is no
     * current container to measure from. The constructor fixes the algorithm to
     * REMOVE_OLDEST_BUT_NOT_NEIGHBOURS.
     */
    private DescriptionContainer<DescriptionItem> selectContainerToEvict(
            DescriptionContainer<DescriptionItem> pCurrentContainer) {
        if (pCurrentContainer == null) {
            return null;
        }
        DescriptionContainer<DescriptionItem> toRemove = null;
        switch (this.cacheMaintenanceAlgorithm) {
            case REMOVE_OLDEST_BUT_NOT_NEIGHBOURS: {
                // Pages are compared by start item divided by pageSize; for example, start 100
                // with pageSize 20 is page 5.
                int currentPage = pCurrentContainer.getStartItem() / this.pageSize;
                long time = pCurrentContainer.getLastAccessTimeStamp();
                long maxDistance = 0L;
                for (DescriptionContainer<DescriptionItem> container : this.containersByPosition) {
                    long t = 0L;
                    // Only containers more than neighbourRange pages away get an age. Page 1
                    // against page 5 with range 3 is 4 pages away, so its age is its access-time
                    // gap to the current container; nearer ones keep age 0.
                    if (Math.abs(currentPage - (container.getStartItem() / this.pageSize)) > this.neighbourRange) {
                        t = Math.abs(container.getLastAccessTimeStamp() - time);
                    }
                    // With >=, the last candidate with the largest age wins ties, so if every
                    // candidate has age 0 the last one in position order is chosen. Containers
                    // starting at item 0 or 1 are never picked.
                    if (t >= maxDistance && container.getStartItem() > 1) {
                        toRemove = container;
                        maxDistance = t;
                    }
                }
                if (toRemove != null) {
                    Object[] os = {currentPage, toRemove.getStartItem() / this.pageSize, this.currentPageIndex,
                            time - toRemove.getLastAccessTimeStamp()};
                }
                break;
            }
            // Drops whichever end of the position-ordered list lies farther from the current
            // start. Example: first 0 and last 200 give middle 100; a current start of 60 is at or
            // below the middle, so the last container goes.
            case REMOVE_FARTHEST: {
                int lastIndex = this.containersByPosition.size() - 1;
                int firstStart = this.containersByPosition.get(0).getStartItem();
                int lastStart = this.containersByPosition.get(lastIndex).getStartItem();
                int middle = (firstStart + lastStart) / 2;
                int currentStart = pCurrentContainer.getStartItem();
                boolean removeLast = currentStart <= middle;
                toRemove = removeLast ? this.containersByPosition.get(lastIndex) : this.containersByPosition.get(0);
                Object[] os = {firstStart, lastStart, middle, currentStart, removeLast};
                break;
            }
            // Falls back to the first loaded container.
            default:
                toRemove = this.loadedContainers.get(0);
                break;
        }

        return toRemove;
    }

    @Override
    public final AbstractListGuiCallback<DescriptionContainer<DescriptionItem>> getGuiCallback() {
        return this.guiCallback;
    }

    /**
     * Runs only when both an adapter and a paging activity are attached. It reports a non-final
     * load error with no exception, cancels the callback, hides the progress dialog and clears the
     * loading state.
     */
    @Override
    protected final void resetLoading() {
        if (this.pagingAdapter != null && this.pagingActivity != null) {
            this.pagingAdapter.onLoadError(null, false);
            this.guiCallback.cancel();
            this.dialogFactory.dismissDialogOnUiThread(getActivity(), this.progressDialog);
            getPagingActivity().setLoading(false);
        }
    }

    /**
     * Shows the progress dialog again on resume when this list refreshes itself and nothing has
     * been loaded yet.
     */
    @Override
    public final void onResume() {
        if (getPagingActivity() != null && this.autoRefresh && this.containersByPosition.isEmpty()) {
            this.dialogFactory.showDialogOnUiThread(getActivity(), this.progressDialog);
        }
    }

    /**
     * Resets the main menu's static visibility flag only when the host activity is the main menu.
     * ApplyResultRunnable calls this for each result it applies.
     */
    @Override
    public final void clearMenuFlag() {
        if (getActivity() instanceof MainMenuActivity) {
            MainMenuActivity.isMainMenuVisible = false;
        }
    }

    /**
     * Stops the empty-result refresh in ApplyResultRunnable; nothing in this class sets the flag
     * back.
     */
    public final void disableAutoReload(boolean waitForCacheResponse) {
        this.autoReloadEnabled = false;
    }

    /**
     * Delegates to the inherited refreshAll.
     */
    @Override
    public final void reload() {
        refreshAll();
    }

    @Override
    public final boolean isPagingEnabled() {
        return true;
    }

    /**
     * Builds the query for one page by copying the base query through the copy constructor of its
     * own type, then setting the item range and the base date range. The end item is start plus
     * page size, clamped to the known total. Start 40, size 20 and total 50 give end 50; with
     * total 0 the end stays at 60.
     */
    @Override
    protected final ListQueryDto createQuery(int pStartItem, int pPageSize, String pPath, String pMediaParentFolderId) {
        ListQueryDto dto;
        Object[] os = {pStartItem, pPageSize};
        if (this.queryDto instanceof PathListQueryDto) {
            dto = new PathListQueryDto((PathListQueryDto) this.queryDto);
        } else if (this.queryDto instanceof SearchQueryDto) {
            dto = new SearchQueryDto((SearchQueryDto) this.queryDto);
        } else if (this.queryDto instanceof SongGroupsQueryDto) {
            dto = new SongGroupsQueryDto((SongGroupsQueryDto) this.queryDto);
        } else if (this.queryDto instanceof ShareResourcesQueryDto) {
            dto = new ShareResourcesQueryDto((ShareResourcesQueryDto) this.queryDto);
        } else {
            dto = new ListQueryDto(this.queryDto);
        }
        dto.setStartItem(pStartItem);
        pStartItem += pPageSize;
        if (this.totalCount != 0 && pStartItem > this.totalCount) {
            pStartItem = this.totalCount;
        }
        dto.setEndItem(pStartItem);
        dto.setDateRange(this.queryDto.getDateRange());
        return dto;
    }

    /**
     * Returns true only outside shared cache mode, and only when both containers cover the same
     * start, end and total, have equally long non-empty result lists, and every item pair carries
     * equal non-empty content tokens. A null item or an empty token on either side counts as a
     * change. Before comparing, it stores the new container in the RAM handler with the same skips
     * as cacheContainer, whatever the comparison finds.
     */
    @Override
    protected final boolean isSameContent(DescriptionContainer pOldContainer, DescriptionContainer pNewContainer) {
        boolean sameContent = false;
        if (!this.sharedCacheMode) {
            if (!(pNewContainer.isFromRamCache() || pNewContainer.isNull())) {
                this.ramContainerHandler.putContainer(pNewContainer);
            }
            if (pOldContainer.getStartItem() == pNewContainer.getStartItem()
                    && pOldContainer.getEndItem() == pNewContainer.getEndItem()
                    && pOldContainer.getTotalCount() == pNewContainer.getTotalCount()) {
                List resultListOld = pOldContainer.getResultList();
                List resultListNew = pNewContainer.getResultList();
                if (resultListOld != null && resultListNew != null
                        && resultListOld.size() == resultListNew.size() && !resultListOld.isEmpty()) {
                    for (int i = 0; i < resultListOld.size(); i++) {
                        DescriptionItem oldItem = (DescriptionItem) resultListOld.get(i);
                        DescriptionItem newItem = (DescriptionItem) resultListNew.get(i);
                        if (oldItem != null && newItem != null && !TextUtils.isEmpty(oldItem.getContentToken())
                                && !TextUtils.isEmpty(newItem.getContentToken())) {
                            if (!TextUtils.equals(oldItem.getContentToken(), newItem.getContentToken())) {
                                return sameContent;
                            }
                        } else {
                            return sameContent;
                        }
                    }
                    sameContent = true;
                }
            }
        }
        return sameContent;
    }

    /**
     * With a total of 0, only counts of 0 or less pass.
     */
    @Override
    protected final boolean isWithinTotalCount(int pCount) {
        return pCount <= this.totalCount;
    }

    /**
     * Used by other instances to trim this one. It evicts around the current container until at
     * most 3 containers remain (1 in shared cache mode) or nothing can be chosen, and returns how
     * many were removed.
     */
    @Override
    public final int getFirstVisibleIndex() {
        int removed = 0;
        while (this.loadedContainers.size() > (this.sharedCacheMode ? 1 : 3)) {
            DescriptionContainer<DescriptionItem> remove = selectContainerToEvict(this.currentContainer);
            if (remove == null) {
                break;
            }
            removeContainer(remove);
            removed++;
        }
        return removed;
    }

    /**
     * Reports the number of loaded containers; other instances add this up to know the shared
     * cache size.
     */
    @Override
    public final int getLastVisibleIndex() {
        return this.loadedContainers.size();
    }

    /**
     * Does nothing unless a paging activity is attached and has more to load. Each other instance
     * is trimmed through getFirstVisibleIndex, and every instance, this one included, is counted.
     * The static total is replaced by that sum, and this instance's share is subtracted to give
     * the others' count. Example: others hold 4 and 5 and this one holds 6, so the total is 15 and
     * otherListenersItemCount is 9.
     */
    private void updateCacheCounts() {
        if (this.pagingActivity != null && this.pagingActivity.hasMore()) {
            int removedItems = 0;
            int cachedItems = 0;
            for (OnDescriptionContainerListener otherListener : activeMechanisms) {
                if (otherListener != this) {
                    removedItems += otherListener.getFirstVisibleIndex();
                }
                cachedItems += otherListener.getLastVisibleIndex();
            }
            totalCachedItems = cachedItems;
            this.otherListenersItemCount = totalCachedItems - this.loadedContainers.size();
            // If any container was trimmed from another instance, the whole RAM container store is
            // cleared.
            if (removedItems > 0) {
                this.ramContainerHandler.clear();
            }
            Object[] os = {totalCachedItems, this.otherListenersItemCount, removedItems};
        }
    }

    /**
     * Counts the containers held by the other registered instances without trimming them.
     */
    private void recountOtherItems() {
        this.otherListenersItemCount = 0;
        for (OnDescriptionContainerListener otherListener : activeMechanisms) {
            if (otherListener != this) {
                this.otherListenersItemCount += otherListener.getLastVisibleIndex();
            }
        }
    }

    @Override
    public final int getItemIndex(AbstractDescriptionItem item) {
        return -1;
    }

    /**
     * Tears down in this order: stops requests, leaves the registry so other instances stop
     * counting it, cancels the callback, empties the cache, releases the end point and hides the
     * dialog. Adapter and activity are nulled last. Both runnables check for them first, so a
     * result posted after this changes nothing.
     */
    @Override
    public final void release() {
        stopRequests();
        activeMechanisms.remove(this);
        (new Object[1])[0] = activeMechanisms.size();
        this.guiCallback.cancel();
        this.loadedContainers.clear();
        if (this.currentContainer != null) {
            this.currentContainer = null;
        }
        ((DataEndPoint) this.dataEndPoint).release();
        this.dialogFactory.dismissDialogOnUiThread(getActivity(), this.progressDialog);
        this.pagingActivity = null;
        this.pagingAdapter = null;
        this.progressDialog = null;
    }

    /**
     * True once any success or error result has arrived; this class never resets it.
     */
    public final boolean isResultReceived() {
        return this.resultReceived;
    }

    /**
     * Cancels the shared callback and hides the progress dialog, leaving cached containers in
     * place.
     */
    @Override
    public final void cancelLoad() {
        this.guiCallback.cancel();
        this.dialogFactory.dismissDialogOnUiThread(getActivity(), this.progressDialog);
    }

    /** How a container is chosen for eviction when the cache is full. */
    enum CacheMaintenanceAlgorithm {
        REMOVE_OLDEST_BUT_NOT_NEIGHBOURS, REMOVE_FARTHEST, REMOVE_OLDEST
    }

    /** A page request by its position: equal positions are the same request, however retried. */
    static final class CorruptedRequestParams {
        final int position;
        int retryCount;
        boolean responseReceived;

        CorruptedRequestParams(int position) {
            this.position = position;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CorruptedRequestParams && ((CorruptedRequestParams) o).position == position;
        }

        /**
         * The hash is the position, which matches equals, so lookups by position agree.
         */
        @Override
        public int hashCode() {
            return position;
        }
    }

    /**
     * Asks the owner's adapter to refresh, and skips the refresh once release has nulled the
     * adapter.
     */
    static class RefreshRunnable implements Runnable {
        final PageResultCallback callback;

        RefreshRunnable(PageResultCallback pThis) {
            this.callback = pThis;
        }

        @Override
        public void run() {
            if (this.callback.owner.pagingAdapter != null) {
                this.callback.owner.pagingAdapter.refresh();
            }
        }
    }

    /**
     * Applies one end point result on the UI thread; PageResultCallback.onSuccess creates and
     * posts it.
     */
    static class ApplyResultRunnable implements Runnable {
        final DescriptionContainer container;
        final PageResultCallback callback;

        ApplyResultRunnable(PageResultCallback pThis, DescriptionContainer pDescriptionContainer) {
            this.callback = pThis;
            this.container = pDescriptionContainer;
        }

        @Override
        public void run() {
            if (this.callback.owner.pagingAdapter != null && this.callback.owner.getPagingActivity() != null) {
                // Read before anything else runs; it is used only to suppress the empty-result
                // refresh below.
                boolean wasCancelled = this.callback.owner.guiCallback.isCancelled();
                this.callback.owner.clearMenuFlag();
                String path = "";
                // Path stays empty unless the query is path based; it is compared with "/" below.
                if (this.callback.owner.queryDto instanceof PathListQueryDto) {
                    path = ((PathListQueryDto) this.callback.owner.queryDto).getPath();
                }
                this.callback.owner.getPagingActivity().setLoading(false);
                // The progress dialog is closed for a received container, or for a missing one
                // while offline; a null container does nothing further.
                if (this.callback.owner.autoRefresh && (this.container != null ||
                        (this.container == null && this.callback.owner.offlineModeManager.isOfflineMode()))) {
                    this.callback.owner.dialogFactory.dismissDialogOnUiThread(this.callback.owner.getActivity(),
                            this.callback.owner.progressDialog);
                }
                if (this.container != null) {
                    this.callback.owner.resultReceived = true;
                    // Empty result during an active search: the adapter is told there are no
                    // search results, the empty container is still stored and shown, and no auto
                    // reload follows.
                    if (this.container.getTotalCount() <= 0 && this.callback.owner.searchState.isActive()) {
                        this.callback.owner.pagingAdapter.onProgressAction(
                                ProgressAction.NO_SEARCH_RESULTS, null, this.callback.owner.queryDto);
                        boolean isCurrentlyInRange = this.callback.owner.applyReceivedContainer(this.container);
                        this.callback.owner.pagingAdapter.onPageLoaded(false, 0, this.container, isCurrentlyInRange);
                    } else {
                        // Non-empty results go to the adapter. An empty search query shows no
                        // results and returns before the reload logic. Any other empty result is
                        // reported as a load error carrying the code err_need_clear_thumbnails and
                        // the container's final flag.
                        boolean isCurrentlyInRange = this.callback.owner.applyReceivedContainer(this.container);
                        if (this.container.getTotalCount() > 0) {
                            this.callback.owner.pagingAdapter.onPageLoaded(false, 0, this.container, isCurrentlyInRange);
                        } else if (this.callback.owner.queryDto instanceof SearchQueryDto) {
                            this.callback.owner.pagingAdapter.onProgressAction(
                                    ProgressAction.NO_SEARCH_RESULTS, null, this.callback.owner.queryDto);
                            return;
                        } else {
                            this.callback.owner.pagingAdapter.onLoadError(
                                    new ModelException("err_need_clear_thumbnails"), this.container.isFinalContainer());
                        }
                        if (this.callback.owner.autoReloadEnabled) {
                            // A zero total outside search, for a type other than ALL or for the
                            // root path, leads to a refresh only for a local (mode 2) query, and
                            // only if the request was not cancelled.
                            if (this.container.getTotalCount() == 0 && !this.callback.owner.searchState.isActive()
                                    && (!this.callback.owner.queryDto.getTypeOfItem().equals("ALL") || path.equals("/"))) {
                                if (!wasCancelled) {
                                    if (2 == this.callback.owner.queryDto.getMode()) {
                                        this.callback.owner.requestRefresh();
                                    } else if (1 == this.callback.owner.queryDto.getMode()
                                            && this.callback.owner.totalCount == 0) {
                                        (new Object[1])[0] = this.callback.owner.queryDto;
                                    }
                                }
                            } else if (2 == this.callback.owner.queryDto.getMode()
                                    && !this.callback.owner.dataStorage.isMountedForRead("DynamicListsPagingMechanism",
                                            HandsetStorageDetectionReason.READ_ONLY_ACCESS)
                                    && this.callback.owner.totalCount == 0) {
                                // Otherwise, a local query with a zero total whose storage is not
                                // mounted for reading also refreshes, and the paging activity is
                                // reset.
                                this.callback.owner.requestRefresh();
                                if (this.callback.owner.pagingActivity != null) {
                                    this.callback.owner.pagingActivity.reset();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives end point results for its owner. Success is moved to the UI thread; errors are
     * handled where onError is called.
     */
    static class PageResultCallback extends AbstractListGuiCallback {
        final DynamicListsPagingMechanism owner;
        /**
         * Refresh task bound to this callback; it refreshes the owner's adapter only while one is
         * attached.
         */
        protected Runnable notifyRunnable = new RefreshRunnable(this);

        PageResultCallback(DynamicListsPagingMechanism pThis, Log logger) {
            super(logger);
            this.owner = pThis;
        }

        @Override
        public final void onSuccess(Object result) {
            DescriptionContainer container = (DescriptionContainer) result;
            // The request is marked finished before posting. If no activity is attached, the
            // result goes no further.
            this.owner.requestTracker.onRequestFinished();
            Activity context = this.owner.getActivity();
            if (context != null) {
                context.runOnUiThread(new ApplyResultRunnable(this, container));
            }
        }

        @Override
        public final void onError(Exception ex) {
            (new Object[1])[0] = ex;
            // Computed before any state changes. Errors that quiet offline mode treats as offline
            // for this query are later kept from the error display.
            boolean ignoredByOfflineFolders = this.owner.offlineModeManager.isQuietOfflineMode()
                    && DynamicListsPagingMechanism.isOfflineError(ex, this.owner.queryDto);
            this.owner.resultReceived = true;
            // Cancellation is captured before super.onError runs.
            boolean bWasCanceled = isCancelled();
            this.owner.requestTracker.onRequestFinished();
            // Reports the error to the adapter as non-final, then clears loading and, for
            // auto-refreshing lists, hides the progress dialog.
            if (this.owner.pagingAdapter != null) {
                this.owner.pagingAdapter.onLoadError(ex, false);
            }
            if (this.owner.pagingActivity != null) {
                this.owner.pagingActivity.setLoading(false);
            }
            if (this.owner.autoRefresh) {
                this.owner.dialogFactory.dismissDialogOnUiThread(this.owner.getActivity(), this.owner.progressDialog);
            }
            if (ex != null) {
                String msg = ex.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    (new Object[1])[0] = msg;
                }
            }
            super.onError(ex);
            // ready is inherited and checked after super.onError. When it is false, a login
            // failure with code err_cannot_login shows nothing, a local query goes to
            // handleLocalError, and a remote one shows the error unless it was cancelled or is a
            // quiet offline error.
            if (!this.ready) {
                boolean cantLogin = ex != null
                        && (ex instanceof ModelException)
                        && "err_cannot_login".equals(((ModelException) ex).getCode());
                if (!cantLogin) {
                    if (2 == this.owner.queryDto.getMode()) {
                        this.owner.handleLocalError();
                    } else if (!bWasCanceled && !ignoredByOfflineFolders) {
                        this.owner.showError(ex);
                    }
                }
            }
        }
    }
}
