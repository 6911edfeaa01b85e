/*
 * Pages cursor-based share and share-resource lists. The constructor picks a data endpoint from
 * the query's item type. For each page, buildQuery turns a start position and a direction into a
 * typed query: share-root queries carry date and uid anchors, resource queries carry a string
 * cursor. requestData sends that query with the single guiCallback. The callback's onSuccess moves
 * to the UI thread, stores the container, records its next link per page, updates the item count
 * and notifies the adapter; onError clears loading state and routes the error. reset re-arms
 * initialLoadPending, which buildQuery consumes once to request a full dirty reload from position
 * 1.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareResourceDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.ShareDataEndPointImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.ShareResourceDataEndPointImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudshare.api.ShareDefinitionParameters;
import com.minonia.cloudshare.api.ShareDefinitionParameters.LoadingType;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.storage.Storage;
import com.minonia.util.Log;
import com.minonia.util.ObjectArray;

import java.io.Serializable;
import java.util.Date;

import javax.inject.Provider;

/*
 * Paging mechanism for cursor based share and share resource lists.
 */
public class CursorListPagingMechanism<T extends AbstractCursorDescriptionItem> extends AbstractListPagingMechanism<T> {
    /**
     * One callback instance serves every request; it is built in the constructor and cancelled in
     * onPause and onDestroy.
     */
    private final AbstractListGuiCallback<DescriptionContainer<T>> guiCallback;
    /**
     * Stays true until buildQuery builds a share-root query for start position 1, and reset sets
     * it back; volatile keeps writes visible across threads.
     */
    private volatile boolean initialLoadPending = true;
    /**
     * Compared against pageCache.size(), so with the default of 10 trimming begins once an
     * eleventh page is cached.
     */
    protected int pageSize = 10;  // number of cached pages above which containers get trimmed
    /**
     * When true, the progress dialog is shown on resume while nothing is loaded and dismissed on
     * responses and errors.
     */
    final boolean autoLoad;
    final OfflineModeManager offlineModeManager;
    /**
     * Keyed by page index, computed as startItem / itemsPerPage; filled in onSuccess, pruned in
     * invalidateFrom and read in getPageLinks one page behind the requested position.
     */
    final SparseArray<Serializable> nextLinks = new SparseArray<Serializable>();

    private final Provider<ShareDataEndPointImpl> shareDataEndPointProvider;
    private final Provider<ShareResourceDataEndPointImpl> shareResourceDataEndPointProvider;
    private final PageCountHelper pageCountHelper;

    private final QueryLogicHelper queryLogicHelper;

    @Override
    public final int removeItem(AbstractDescriptionItem item) {
        @SuppressWarnings("unchecked")
        AbstractCursorDescriptionItem itemToRemove = (AbstractCursorDescriptionItem) item;
        int position = -1;
        for(DescriptionContainer container : containers) {
            if(!container.isNull()) {
                position = container.getItemPosition(itemToRemove);
                if(position != -1) {
                    // getItemPosition yields an absolute position, so subtracting the start item
                    // gives the list index: position 12 in a container starting at 11 removes
                    // index 1.
                    container.getResultList().remove(position - container.getStartItem());
                    container.setTotalCount(container.getTotalCount() - 1);
                    itemCount--;
                    break;
                }
            }
        }

        return position - 1;
    }

    /**
     * Needs a query whose item type is a share-root or share-resource type; any other type throws
     * RuntimeException before the callback is built. itemsPerPage must be set here because the
     * callback and the paging math divide by it.
     */
    protected CursorListPagingMechanism(Log log, Storage storage, AuthenticationStorage authStorage, Provider<ShareDataEndPointImpl> shareDataProvider,
                                        Provider<ShareResourceDataEndPointImpl> shareResourceDataProvider, ToastFactory toastFactory, WarningFactory warningFactory,
                                        BaseActivityUtils baseActivityUtils, ActivityRuntimeState activityRuntimeState, OfflineModeManager offlineModeManager,
                                        DialogFactory dialogFactory, PagingActivity activity, PagingAdapter<T> pagingAdapter, ListQueryDto query, boolean autoLoad,
                                        PageCountHelper pageCountHelper, QueryLogicHelper queryLogicHelper) {
        super(log, storage, toastFactory, warningFactory, baseActivityUtils, activityRuntimeState, dialogFactory);
        this.offlineModeManager = offlineModeManager;
        //Inits
        this.pagingAdapter = pagingAdapter;
        this.pageCountHelper = pageCountHelper;
        queryDto = query;
        this.shareDataEndPointProvider = shareDataProvider;
        this.queryLogicHelper = queryLogicHelper;
        this.shareResourceDataEndPointProvider = shareResourceDataProvider;
        setPagingActivity(activity);
        itemsPerPage = this.pageCountHelper.getPageCount(queryDto);

        // requestData repeats these same type checks to cast dataEndPoint, so both places must
        // change together.
        if(QueryLogicHelper.isShareRootType(queryDto.getTypeOfItem())) {
            dataEndPoint = this.shareDataEndPointProvider.get();
        } else if(QueryLogicHelper.isShareByMeResourceType(queryDto.getTypeOfItem()) || QueryLogicHelper.isShareWithMeResourceType(queryDto.getTypeOfItem())) {
            dataEndPoint = this.shareResourceDataEndPointProvider.get();
        } else {
            throw new RuntimeException("type not supported: " + queryDto.getTypeOfItem());
        }
        this.autoLoad = autoLoad;
        //Create guicallback

        guiCallback = new AbstractListGuiCallback<DescriptionContainer<T>>(this.log) {
            @Override
            public final void onSuccess(final DescriptionContainer<T> container) {
                // The request is marked finished before the UI hop, so it counts as done even when
                // no activity is left to show the result.
                requestTracker.onRequestFinished();

                // Without an activity the response is dropped and the adapter is never told.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onDestroy nulls the adapter and activity, and this runnable may run
                            // after that, so it bails out when either is gone.
                            if (pagingAdapter != null && getPagingActivity() != null) {
                                onResponseReceived();
                                getPagingActivity().setLoading(false);
                                // The dialog is closed for any non-null container, and for a null
                                // one only in offline mode.
                                if (autoLoad && (container != null || (container == null && offlineModeManager.isOfflineMode()))) {
                                    dialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
                                }
                                if (container != null) {
                                    // An empty page during an active search shows the no-results
                                    // placeholder and returns without storing the container.
                                    if (container.getTotalCount() <= 0 && searchHelper.isSearchActive()) {
                                        // Workaround for empty results in case of searching
                                        pagingAdapter.onProgressAction(
                                            ListGuiCallback.ProgressAction.NO_SEARCH_RESULTS, null, queryDto);
                                            showEmptyMessage(getString(R.string.no_search_results, new Object[0])); // workaround for empty placeholder for search screen
                                            return;
                                    }

                                    // Example: with itemsPerPage 20, a container starting at item
                                    // 41 stores its next link under page 2.
                                    if (container.getTotalCount() > 0) {
                                        storeContainer(container);
                                        int page = container.getStartItem() / itemsPerPage;
                                        nextLinks.put(page, container.getNextLink());
                                        int totalCount = -1;
                                        // The reference total comes from the last entry of
                                        // containers as it stands after storeContainer.
                                        if (!containers.isEmpty()) {
                                            totalCount = containers.get(containers.size() - 1).getTotalCount();
                                        }
                                        if (totalCount > 0) {
                                            int containerTotalCount = container.getTotalCount();
                                            // A smaller total together with a short page is taken
                                            // as the new end of the list. Example: the last total
                                            // is 60 and itemsPerPage is 20; a page starting at 21
                                            // with total 35 and 15 items drops every container
                                            // starting after 21, and the item count becomes 35.
                                            if ((containerTotalCount < totalCount)
                                                && container.getResultList() != null && container.getResultList().size() < itemsPerPage) {
                                                // The total shrank: drop the containers after this one
                                                for (int i = 0; i < containers.size(); i++) {
                                                    DescriptionContainer loadedContainer = containers.get(i);
                                                    if (loadedContainer.getStartItem() > container.getStartItem()) {
                                                        containers.remove(i);
                                                        // Steps back so the element shifted into slot i is
                                                        // still checked.
                                                        i--;
                                                    }
                                                }
                                                updateItemCount(container.getTotalCount());
                                            } else {
                                                // Otherwise the item count follows the total of the
                                                // last container.
                                                updateItemCount(containers.get(containers.size() - 1).getTotalCount());
                                            }
                                        }
                                        Object[] args = {new ObjectArray<>((short) 0)};
                                    } else {
                                        // The count drops to zero only for a zero-total first page
                                        // that is the sole container; a negative total leaves it
                                        // unchanged.
                                        if (container.getStartItem() / itemsPerPage == 0 && containers.size() == 1 && container.getTotalCount() == 0) {
                                            updateItemCount(0);
                                        }
                                        Object[] args = {container.getStartItem(), new ObjectArray<>((short) 0)};
                                    }
                                    boolean isCleanState = false;

                                    // Non-empty pages go to the adapter, and handling ends here.
                                    if (container.getTotalCount() > 0) {
                                        pagingAdapter.onPageLoaded(isCleanState, 0, container, false);
                                        return;
                                    } else {
                                        // For an empty page, a search query shows the no-results
                                        // placeholder; otherwise the adapter gets a load error
                                        // whose second argument is the container's final flag.
                                        if (queryDto instanceof SearchQueryDto) {
                                            pagingAdapter.onProgressAction(
                                                ListGuiCallback.ProgressAction.NO_SEARCH_RESULTS, null, queryDto);
                                            showEmptyMessage(getString(R.string.no_search_results, new Object[0])); // workaround for empty placeholder for search screen
                                            return;
                                        } else if (container.isFinalContainer()) {
                                            pagingAdapter.onLoadError(new ModelException("err_need_clear_thumbnails"), true);
                                        }
                                        else {
                                            pagingAdapter.onLoadError(new ModelException("err_need_clear_thumbnails"), false);
                                        }
                                    }
                                }
                            }
                        }
                    }); // activity.runOnUiThread(new Runnable() {
                }
            }

            // Asks the adapter to refresh, but only while the adapter is still set.
            protected Runnable refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    if (pagingAdapter != null) {
                        pagingAdapter.refresh();
                    }
                }
            };

            @Override
            public final void onError(Exception e) {
                boolean isReloadFromServerError = false;
                Object[] args = {e};
                // Errors are hidden only in quiet offline mode, and then only when the exception
                // is an offline-mode one for this query.
                boolean shouldSuppressError = offlineModeManager.isQuietOfflineMode() && (isOfflineModeException(e, queryDto));
                boolean isCancelled = isCancelled();
                requestTracker.onRequestFinished();

                if(pagingAdapter != null) {
                    pagingAdapter.onLoadError(e,false);
                }
                if(pagingActivity != null) {
                    pagingActivity.setLoading(false);
                }
                if(autoLoad) {
                    dialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
                }
                if(e != null) {
                    String errMessage = e.getMessage();
                    if (!TextUtils.isEmpty(errMessage)) {
                        args = new Object[]{errMessage};
                    }
                }
                super.onError(e);
                if (!ready) {
                    // A ModelException with the login-failure code skips handleError.
                    isReloadFromServerError = (e != null) && (e instanceof ModelException)
                                              && ("err_cannot_login".equals(((ModelException) e).getCode()));
                    if (!isReloadFromServerError && !isCancelled && !shouldSuppressError) {
                        CursorListPagingMechanism.this.handleError(e);
                    }
                }
            }

        };
        // The context is set only if an activity is attached at construction time.
        if (getActivity() != null) {
            guiCallback.setContext(getActivity().getApplicationContext());
        }
    }

    @Override
    public final void reset() {
        initialLoadPending = true;
        super.reset();
    }

    @Override
    protected final void requestData(ListQueryDto query) {
        Object[] args = {query.getTypeOfItem()};
        if(QueryLogicHelper.isShareRootType(queryDto.getTypeOfItem())) {
            ((ShareDataEndPoint)dataEndPoint).getShares(query, guiCallback);
        } else if(QueryLogicHelper.isShareByMeResourceType(queryDto.getTypeOfItem()) || QueryLogicHelper.isShareWithMeResourceType(queryDto.getTypeOfItem())) {
            ((ShareResourceDataEndPoint)dataEndPoint).getShareResources(query, guiCallback);

        }
    }

    @Override
    public final void onDestroy() {
        releaseResources();
        guiCallback.cancel();
        pageCache.clear();
        if (pendingRequest != null) {
            pendingRequest = null;
        }
        dialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
        pagingActivity = null;
        pagingAdapter = null;
        progressDialog = null;
    }

    @Override
    public final void onPause() {
        guiCallback.cancel();
        dialogFactory.dismissDialogOnUiThread(getActivity(), progressDialog);
    }

    @Override
    public final void onResume() {
        if (getPagingActivity() != null && autoLoad && containers.isEmpty()) {
            dialogFactory.showDialogOnUiThread(getActivity(), progressDialog);
        }
    }

    @Override
    public final void onRefresh() {
        // Drop everything and reinitialize
        reset();
    }

    @Override
    protected final ListQueryDto buildQuery(int startPosition, int limit, String prevCursor, String nextCursor) {
        Object[] positionArgs = {startPosition, limit};
        ListQueryDto updatedQuery = null;
        if (QueryLogicHelper.isShareRootType(queryDto.getTypeOfItem())) {
            ShareQueryDto shareQuery = new ShareQueryDto(queryDto);
            shareQuery.setStartItem(startPosition);
            // Example: start 21 with limit 20 gives end item 41.
            int endItem = startPosition + limit;
            ShareDefinitionParameters sharedDefParam = new ShareDefinitionParameters();
            sharedDefParam.setMovingTowardsTop(movingTowardsTop);
            sharedDefParam.setCount(limit);
            Date since = new Date();
            String prevUid = null;
            // Moving up, the anchor is the first item of the current container, and the query runs
            // from its date toward now.
            if (movingTowardsTop) {
                if (!containers.isEmpty() && !initialLoadPending) {
                    /*
                     * For Top Insertion (Browsing Up): the first item of the current
                     * container provides the previous ID and the date to continue from.
                     */
                    DescriptionContainer shareContainer = getCurrentContainer();
                    Object[] args = {movingTowardsTop, shareContainer};
                    // With no date on the anchor item, since keeps the current time set above.
                    if (((AbstractCursorDescriptionItem) shareContainer.getResultList().get(0)).getLastModifiedDate() != null)
                        since.setTime(((AbstractCursorDescriptionItem) shareContainer.getResultList()
                                .get(0)).getLastModifiedDate().getTime());
                    prevUid = ((AbstractCursorDescriptionItem) shareContainer.getResultList().get(0)).getContentToken();
                } else {
                    // Moving up with nothing loaded, or before the first load, starts from the
                    // epoch.
                    since.setTime(0);
                }
            } else {
                // The flag is still set during the first query, so that query always takes this
                // current-time branch.
                if (containers.isEmpty() || initialLoadPending) {

                    // Nothing loaded yet: start from the current time
                    since.setTime(System.currentTimeMillis());

                } else {
                    DescriptionContainer shareContainer = containers.get(containers.size() - 1);
                    Object[] args = {movingTowardsTop, shareContainer};
                    // The anchor is the last real item of the last container; with no real items,
                    // since stays at now and prevUid stays null.
                    if (shareContainer.getRealItemsCount() > 0) {
                        AbstractCursorDescriptionItem lastItem = (AbstractCursorDescriptionItem) shareContainer.getResultList().get(shareContainer.getRealItemsCount() - 1);

                        if (lastItem.getLastModifiedDate() != null)
                            since.setTime(lastItem.getLastModifiedDate().getTime());
                        args = new Object[]{lastItem.getContentToken()};
                        prevUid = lastItem.getContentToken();
                    }

                }
            }
            sharedDefParam.setPrevUid(prevUid);
            sharedDefParam.setSince(since);
            // Until is now when moving up and the epoch when moving down, so downward pages walk
            // back in time from the anchor.
            sharedDefParam.setUntil(movingTowardsTop ? new Date(System.currentTimeMillis()) : new Date(0));
            sharedDefParam.setFilterUid(queryDto.getFilterUid());
            LoadingType loadingType;
            // Only the first position-1 query after construction or reset marks everything dirty;
            // clearing the flag here makes that happen once, and only share-root queries clear it.
            if (startPosition == 1 && initialLoadPending) {
                initialLoadPending = false;
                loadingType = LoadingType.MARK_ALL_DIRTY;
            } else {
                // Upward pages are read from cache only; downward pages reload the current page
                // when needed.
                loadingType = movingTowardsTop ? LoadingType.CACHE_ONLY : LoadingType.RELOAD_CURRENT_PAGE_IF_REQUIRED;
            }

            sharedDefParam.setLoadingType(loadingType);

            // Item types not matched here leave the filter unset.
            if ("SHARE".equals(queryDto.getTypeOfItem())) {
                sharedDefParam.setFilter("inbound_outbound");
            } else if ("SHRE_WITH_ME".equals(queryDto.getTypeOfItem())) {
                sharedDefParam.setFilter("inbound");
            } else if ("SHARE_BY_ME".equals(queryDto.getTypeOfItem())) {
                sharedDefParam.setFilter("outbound");
            } else if ("SHARE_UNVIEWED".equals(queryDto.getTypeOfItem())) {
                sharedDefParam.setFilter("unviewed");
            }
            shareQuery.setShareDefinitionParameters(sharedDefParam);
            shareQuery.setEndItem(endItem);
            updatedQuery = shareQuery;
        } else if(QueryLogicHelper.isShareWithMeResourceType(queryDto.getTypeOfItem()) || QueryLogicHelper.isShareByMeResourceType(queryDto.getTypeOfItem())) {
            // Casts the stored query, so a share-resource type must come with a
            // ShareResourcesQueryDto.
            ShareResourcesQueryDto shareQuery = new ShareResourcesQueryDto((ShareResourcesQueryDto)queryDto);
            shareQuery.setStartItem(startPosition);
            // Owner is true for share-by-me resources and false for share-with-me.
            shareQuery.setOwner(!QueryLogicHelper.isShareWithMeResourceType(queryDto.getTypeOfItem()));
            shareQuery.setEndItem(startPosition + limit);
            String cursor = null;
            if (movingTowardsTop) {
                // An explicit cursor argument wins; otherwise moving up uses the current
                // container's previous link, moving down uses the last container's next link, and
                // with no containers the cursor stays null.
                if (!TextUtils.isEmpty(prevCursor)) {
                    cursor = prevCursor;
                } else if (!containers.isEmpty()) {
                    DescriptionContainer shareContainer = getCurrentContainer();
                    Object[] args = {movingTowardsTop, shareContainer};
                    cursor = (String) shareContainer.getPrevLink();
                }
            } else {
                if (!TextUtils.isEmpty(nextCursor)) {
                    cursor = nextCursor;
                } else if (!containers.isEmpty()) {
                    DescriptionContainer shareContainer = containers.get(containers.size() - 1);
                    Object[] args = {movingTowardsTop, shareContainer};
                    cursor = (String) shareContainer.getNextLink();
                }
            }
            shareQuery.setCursor(cursor);
            updatedQuery = shareQuery;
        } else {
            Object[] args = {queryDto.getTypeOfItem()};
        }

        return updatedQuery;
    }

    @Override
    protected final void clearState() {

    }

    @Override
    public final AbstractListGuiCallback<DescriptionContainer<T>> getGuiCallback() {
        return guiCallback;
    }

    @Override
    protected final boolean containersMatch(DescriptionContainer c1, DescriptionContainer c2) {
        return false;
    }

    /**
     * Expects a non-empty list. Returns the second container unless it starts right after the
     * first page. Example: with itemsPerPage 20, containers at 1 and 21 return the first;
     * containers at 1 and 41 return the second.
     */
    private DescriptionContainer<T> getCurrentContainer() {
        return containers.size() > 1
               && containers.get(1).getStartItem() != itemsPerPage + 1 ?
                containers.get(1) : containers.get(0);
    }

    @Override
    protected final void trimContainers(DescriptionContainer ctr) {
        if (pageCache.size() > pageSize) {
            DescriptionContainer nonLoadedContainer = null;

            /*
             * If the requested container lies in the upper half of the
             * loaded range, drop the last container, otherwise drop the
             * second one.
             */
            int lastIndex = containers.size() - 1;
            containers.get(0).getStartItem();
            containers.get(1).getStartItem();
            int secondStartItem = containers.get(1).getStartItem();
            int middle = (containers.get(lastIndex).getStartItem() + secondStartItem) / 2;
            if (ctr.getStartItem() <= middle) {
                nonLoadedContainer = containers.get(lastIndex);

            } else {
                nonLoadedContainer = containers.get(1);
            }
            Object obj[] = {nonLoadedContainer};
            if(nonLoadedContainer != null) {
                removeContainer(nonLoadedContainer);
            }
        }
    }

    @Override
    public final String[] getPageLinks(int position) {
        String[] nextAndprevLink = null;

        int normalizedPosition = normalizePosition(position);
        // A missing key yields null, which counts as empty below.
        String nextLink = (String) nextLinks.get((normalizedPosition / itemsPerPage)-1);
        DescriptionContainer container = getContainer(position);
        String prevLink = null;
        if (container != null) {
            prevLink = (String) container.getPrevLink();
        }
        if (!TextUtils.isEmpty(nextLink) || !TextUtils.isEmpty(prevLink)) {

            nextAndprevLink = new String[2];
            nextAndprevLink[0] = nextLink;
            nextAndprevLink[1] = prevLink;
        }

        return nextAndprevLink;
    }

    @Override
    protected final void onContainerLoaded(DescriptionContainer container) {}

    @Override
    protected final void onQueryRequested(ListQueryDto query, int i) {}

    @Override
    protected final boolean isPageAvailable(int requestPage) {
        return requestPage <= itemCount  || !movingTowardsTop;
    }

    @Override
    public final boolean canRefresh() {
        return false;
    }

    @Override
    public final void invalidateFrom(int clientPage) {
        synchronized (this) {
            boolean isDirty = false;
            for (int i = 0; i < containers.size(); i++) {
                DescriptionContainer shareContainer = containers.get(i);
                if (!isDirty) {
                    isDirty = isAffectedByPosition(clientPage, shareContainer);
                }

                if (isDirty) {
                    shareContainer = containers.get(i);
                    removeContainer(shareContainer);
                    // Steps back because the removal shifts the next container into slot i.
                    i--;
                    // The next link of an invalidated page is obsolete
                    int page = shareContainer.getStartItem() / itemsPerPage;
                    nextLinks.remove(page);
                }
            }
        }
        movingTowardsTop = false;
        super.invalidateFrom(clientPage);
    }
}
