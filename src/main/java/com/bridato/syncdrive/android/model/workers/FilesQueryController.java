/*
 * Answers file list queries for the UI in one of two modes. With direct queries enabled,
 * queryFiles fetches synchronously through FileQueryWrapper and returns the page; otherwise it may
 * return a cached first page at once and queues a request, which the queue turns through
 * createTask into a FilesQueryTask that fetches in the background and reports through the
 * callback. The wrapper reads its managers, factory, storage and converter from this controller's
 * package-private fields, and searchFolders is the recursive folder walk it uses during non-media
 * searches.
 */
package com.bridato.syncdrive.android.model.workers;

import android.content.Context;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.RemoteFolderManagerEx;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.android.transport.requestqueue.RequestsQueue$RequestPriorityType;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.storage.DataStorage;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

public class FilesQueryController extends AbstractQueryController<DescriptionItem> {

    /**
     * Each remote service is held as a provider, and get() is called at every use rather than one
     * instance being kept.
     */
    final Provider<RemoteFolderManagerEx> remoteFolderManagerExProvider;

    final Provider<RemoteFolderManager> remoteFolderManagerProvider;

    final Provider<SearchManager> searchManagerProvider;

    /**
     * Only queryFiles reads this, to decide whether a background request is queued.
     */
    private final OfflineModeManager offlineModeManager;

    /**
     * Package-private so the wrapper can apply each item's offline state with this storage and the
     * download queue.
     */
    final DataStorage dataStorage;

    final DownloadQueue downloadQueue;

    final RemoteDescriptionFactory descriptionFactory;

    /**
     * Used by the wrapper to decode the base folder path before comparing it with "/".
     */
    final Converter converter;

    @Inject
    public FilesQueryController(Context context,
                                QueryMapper queryMapper,
                                ListCacheManager listCacheManager,
                                AuthenticationManager authManager,
                                OfflineModeManager offlineModeManager,
                                Log log,
                                RemoteDescriptionFactory descriptionFactory,
                                Converter converterIn,
                                ApiConfigManager apiConfigManager,
                                DataStorage dataStorage,
                                DownloadQueue downloadQueue,
                                @Named("sync") Provider<RemoteFolderManagerEx> remoteFolderManagerExProvider,
                                @Named("sync") Provider<RemoteFolderManager> remoteFolderManagerProvider,
                                @Named("sync") Provider<SearchManager> searchManagerProvider,
                                PageCountHelper pageCountHelper) {
        super(context, queryMapper, listCacheManager, apiConfigManager, authManager, log, pageCountHelper);
        this.descriptionFactory = descriptionFactory;
        converter = converterIn;
        this.offlineModeManager = offlineModeManager;
        this.remoteFolderManagerExProvider = remoteFolderManagerExProvider;
        this.remoteFolderManagerProvider = remoteFolderManagerProvider;
        this.searchManagerProvider = searchManagerProvider;
        this.dataStorage = dataStorage;
        this.downloadQueue = downloadQueue;
    }

    @Override
    protected final void initialize() {
        requestsQueue.setTag("FilesQuery");
    }

    // Walks all pages of the folder below the given path and, for search queries, recursively
    // collects the sub folders whose names contain the query name.
    final List<FolderNode> searchFolders(ItemRepositoryQuery q, FolderDetailQueryParameters queryParameters, String parentFolderPath, ListQueryDto listQueryDto, String parent) throws ModelException {

        List<FolderNode> folderNodes = new ArrayList<>();
        List<Path> listOfBranches = new ArrayList<>();
        int pageCount;
        int i = 0;
        StringBuilder sb = new StringBuilder();
        // The branch path is the parent path with a trailing slash plus the child name: "/" with
        // no parent gives "/", "/" with parent "Docs" gives "/Docs", and "/Docs" with parent "Sub"
        // gives "/Docs/Sub".
        if (!parentFolderPath.endsWith("/")) {
            sb.append(parentFolderPath);
            sb.append("/");
        } else {
            sb.append(parentFolderPath);
        }
        if (parent == null) {
            sb.append("");
        } else {
            sb.append(parent);
        }
        listOfBranches.add(new Path(sb.toString()));
        do {
            // The branches are set again on every page because the recursive calls below replace
            // them and the page number in the shared queryParameters; without this, later pages
            // would list the last visited sub folder.
            queryParameters.setListOfBranches(listOfBranches);
            pageCount = ++i;
            queryParameters.setPage(pageCount);
            FolderNode searchFolderNode = remoteFolderManagerProvider.get().listFolder(q, queryParameters);
            if (searchFolderNode.getFolders() != null) {
                new StringBuilder("## ").append(searchFolderNode).append(" ## PNO: ").append(i)
                        .append(" search result size : ").append(searchFolderNode.getFolders().size());
            } else {
                new StringBuilder("## ").append(searchFolderNode).append(" ## PNO: ").append(i)
                        .append(" search result size is null!!");
            }
            // The page total is recomputed from each response: a total of 45 with a page size of
            // 20 gives ceil(2.25) = 3, so pages 1 to 3 are listed. At least one page is always
            // requested, and a total of 0 ends the loop after it.
            double dbTotalPage = (double) searchFolderNode.getTotalCount() / (double) queryParameters.getCount();
            pageCount = (int) java.lang.Math.ceil(dbTotalPage);
            // Only SearchQueryDto queries collect folders or recurse; for other queries the walk
            // just pages through this level and returns an empty list.
            if (listQueryDto instanceof SearchQueryDto && searchFolderNode.getFolders() != null) {
                for (FolderNode folderNode : searchFolderNode.getFolders()) {
                    // Every child folder is descended into whether or not its own name matches, so
                    // matches are found at any depth and a matching parent is listed before its
                    // matching descendants.
                    if (folderNode.getName().toLowerCase().contains(((SearchQueryDto) listQueryDto).getQueryName())) {
                        folderNodes.add(folderNode);
                    }
                    folderNodes.addAll(searchFolders(q, queryParameters, sb.toString(), listQueryDto, folderNode.getName()));
                }
            }
        }
        while (i < pageCount);
        return folderNodes;
    }

    public final DescriptionContainer<DescriptionItem> queryFiles(final ListQueryDto listQueryDto,
                                                                  final ListGuiCallback<DescriptionContainer<DescriptionItem>> callback,
                                                                  boolean isLogout) {
        // Direct mode skips the cache and the queue and blocks the caller on the remote fetch;
        // either exception type yields null instead of an error callback.
        if (apiConfigManager.isDirectQueryEnabled()) {
            try {
                return new FilesQueryController$FileQueryWrapper(this).fetchContainer(listQueryDto);
            } catch (ModelException | AuthModelException e) {
                return null;
            }
        } else {
            final FolderDetailQueryParameters queryParameters = queryMapper.toQueryParameters(listQueryDto);
            DescriptionContainer<DescriptionItem> container = null;
            // Only the first page consults the cache; for any later page container stays null and
            // the data arrives only through the queued request.
            if(isFirstPage(listQueryDto)) {
                container = new DescriptionContainer<>();
                final List<DescriptionItem> resultList = Collections.synchronizedList(new ArrayList<DescriptionItem>());
                container.setResultList(resultList);
                queryParameters.setCallback(callback);
                if (shouldUseCache(listQueryDto)) {
                    DescriptionContainer<DescriptionItem> result = listCacheManager.getDescriptionContainer(queryParameters);
                    if(result != null) {
                        if(result.getResultList() != null) {
                            markLoadedFromCache(result.getResultList(), true);
                        }
                        // Cached items are flagged as loaded from cache, and this container is
                        // marked first and not final, unlike the fetched container, which is
                        // marked final.
                        container.setFinalContainer(false);
                        container.setFirstContainer(true);
                        container.setTotalCount(result.getTotalCount());
                        container.setStartItem(listQueryDto.getStartItem());
                        container.setEndItem(listQueryDto.getEndItem());
                        if (result.getResultList() != null) {
                            resultList.addAll(result.getResultList());
                        }
                        // The same window arithmetic as in FileQueryWrapper.fetchContainer trims
                        // the cached list to the requested items; an empty window clears the list
                        // and reports a total of 0.
                        int start = listQueryDto.getStartItem() - calculatePageStart(listQueryDto.getStartItem(), listQueryDto) - 1;
                        int end = (listQueryDto.getEndItem() - calculatePageStart(listQueryDto.getStartItem(), listQueryDto));
                        if (end >= resultList.size()) {
                            end = resultList.size();
                        }
                        if (end <= start) {
                            container.setTotalCount(0);
                            resultList.clear();
                        } else {
                            container.setResultList(resultList.subList(start, end));
                        }
                    } else {
                        container = null;
                    }
                } else {
                    container = null;
                }
            }
            // A request is queued unless this is a logout call that already has a cached
            // container; a logout call with no cached data still queues one. Queuing also needs
            // updateOfflineState to return true, otherwise only the cached container, if any, is
            // returned.
            if (!isLogout || container == null) {
                boolean updateReq = offlineModeManager.updateOfflineState();
                if (updateReq) {
                    // A maximum concurrent query value of -1 is replaced by 4; cancel permission
                    // comes from the DTO, and requests are ordered by timestamp priority.
                    final RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> r = new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto>(callback, listQueryDto,
                            listQueryDto.getMaxAllowedConcurrentQueries() == -1 ? 4 : listQueryDto.getMaxAllowedConcurrentQueries(), listQueryDto.getAllowedCancelQuery(),
                            RequestsQueue$RequestPriorityType.TIMESTAMP);
                    requestsQueue.addRequest(r);
                }
                if (container != null) {
                    // The DTO hash becomes the uid, matching the uid of the container the queued
                    // fetch later delivers.
                    container.setUid(listQueryDto.hashCode());
                }
            } else if (container != null) {
                container.setUid(listQueryDto.hashCode());
            }
            return container;
        }
    }

    @Override
    protected final AbstractQueryTask<Object, Void, DescriptionContainer<DescriptionItem>> createTask(RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> taskRequest) {
        // Builds the background task for a queued request; the task uses this controller for
        // fetching and the request's callback for the result.
        return new FilesQueryController$FilesQueryTask(this, log, taskRequest);
    }
}
