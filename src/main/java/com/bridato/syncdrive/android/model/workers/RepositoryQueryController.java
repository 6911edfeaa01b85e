/*
 * Answers repository list queries in one of two modes, chosen by the config. In synchronous mode
 * it returns the wrapper's result directly and queues nothing. In asynchronous mode the first page
 * is served at once from the list cache, sliced to the requested range. A request is also queued
 * when updateOfflineState returns true. The queue builds a RepositoryTask through createTask, and
 * that task later delivers fresh data through the callback. initialize tags the queue used for
 * these requests.
 */
package com.bridato.syncdrive.android.model.workers;

import android.content.Context;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.android.transport.requestqueue.RequestsQueue$RequestPriorityType;
import com.minonia.auth.AuthenticationManager;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DetailFormatter;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

public class RepositoryQueryController extends AbstractQueryController<DescriptionItem>
{

    /**
     * Bound to the "sync" named provider and resolved on each fetch.
     */
    final Provider<RepositoryManager> repositoryManagerProvider;

    /**
     * The same object as the configManager passed to super. The wrapper reads it for the default
     * repository name, and query reads it for the synchronous flag.
     */
    final ApiConfigManager apiConfigManager2;

    /**
     * Handed to each RepositoryDescriptionItem the wrapper builds.
     */
    final DetailFormatter detailFormatter;

    private final OfflineModeManager offlineModeManager;

    @Inject
    public RepositoryQueryController(Context context, QueryMapper queryMapper, ListCacheManager listCacheManager,
            AuthenticationManager authenticationManager, ApiConfigManager configManager,
            OfflineModeManager offlineModeManager, @Named("sync") Provider<RepositoryManager> repositoryManagerProvider,
            Log log, PageCountHelper pageCountHelper, DetailFormatter detailFormatter)
    {
        super(context, queryMapper, listCacheManager, configManager, authenticationManager, log, pageCountHelper);
        this.repositoryManagerProvider = repositoryManagerProvider;
        apiConfigManager2 = configManager;
        this.offlineModeManager = offlineModeManager;
        this.detailFormatter = detailFormatter;
    }

    /**
     * Returns one of three values: the synchronous result, a cached slice of the first page, or
     * null. Asynchronous results arrive only through the callback.
     */
    public final DescriptionContainer<DescriptionItem> query(ListQueryDto queryDto, ListGuiCallback<DescriptionContainer<DescriptionItem>> callback)
    {
        FolderDetailQueryParameters params = null;
        DescriptionContainer<DescriptionItem> container = null;
        // The synchronous path never calls the callback or touches the queue. On ModelException it
        // returns null.
        if (apiConfigManager2.isRepositoryQuerySynchronous())
        {
            try
            {
                RepositoryQueryController$RepositoryQueryWrapper wrapper = new RepositoryQueryController$RepositoryQueryWrapper(this);
                // The query is the sole vararg, so the wrapper finds it at params[0].
                container = wrapper.fetchLocalItems(queryDto);
            } catch (ModelException e)
            {
                // on failure the container stays null
                (new Object[1])[0] = e;
            }
        }
        else
        {
            // The mapped parameters act as the cache lookup key, and the callback is attached to
            // them before the lookup.
            params = queryMapper.toFolderDetailQueryParameters(queryDto);
            if (!apiConfigManager2.isRepositoryQuerySynchronous())
            {
                // Only the first page is served from cache. Later pages return null and wait for
                // the queued request.
                if (isFirstPage(queryDto))
                {
                    container = new DescriptionContainer<DescriptionItem>();
                    List<DescriptionItem> internalList = Collections.synchronizedList(new ArrayList<DescriptionItem>());
                    container.setResultList(internalList);
                    params.setCallback(callback);
                    DescriptionContainer<DescriptionItem> fromCache = listCacheManager.getDescriptionContainer(params);

                    if (fromCache != null)
                    {
                        // The cached container is marked first and not final because fresher data
                        // follows from the queued request.
                        container.setFinalContainer(false);
                        container.setFirstContainer(true);
                        if (fromCache.getResultList() != null)
                        {
                            // The cached items are flagged as loaded from cache before they are
                            // copied into the returned list.
                            markLoadedFromCache(fromCache.getResultList(), true);
                        }

                        container.setTotalCount(fromCache.getTotalCount());
                        if (fromCache.getResultList() != null)
                        {
                            internalList.addAll(fromCache.getResultList());
                        }

                        // Turns the query's 1-based inclusive range into 0-based subList bounds
                        // relative to the page start. If calculatePageStart gives 0, items 1 to 20
                        // become subList(0, 20).
                        int startItem = queryDto.getStartItem() - calculatePageStart(queryDto.getStartItem(),
                                queryDto) - 1;
                        int endItem = queryDto.getEndItem() - calculatePageStart(queryDto.getStartItem(), queryDto);
                        // The end bound is clamped to the cached items. With 12 cached items, a
                        // request for items 1 to 20 ends at 12.
                        if(endItem >= internalList.size()) endItem = internalList.size();
                        // When the range is empty, the caller gets an empty list with a total
                        // count of 0.
                        if (endItem <= startItem)
                        {
                            container.setTotalCount(0);
                            internalList.clear();
                            container.setUid(queryDto.hashCode());
                        }
                        else
                        {
                            // subList is a view backed by the synchronized internal list.
                            container.setResultList(internalList.subList(startItem, endItem));
                            container.setUid(queryDto.hashCode());
                        }
                    }
                    else
                    {
                        container = null;
                    }
                }
            }
            else
            {
                container = null;
            }
            // Nothing is queued unless updateOfflineState returns true. In that case only the
            // cached slice, or null, comes back.
            if (offlineModeManager.updateOfflineState())
            {
                // A maximum of -1 concurrent queries means the default of 4. Requests are
                // prioritised by timestamp.
                RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> modelRequest =
                        new RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto>(callback, queryDto, queryDto
                                .getMaxAllowedConcurrentQueries() == -1 ? 4 : queryDto
                                .getMaxAllowedConcurrentQueries(), queryDto.getAllowedCancelQuery(), RequestsQueue$RequestPriorityType.TIMESTAMP);
                requestsQueue.addRequest(modelRequest);
            }
        }

        return container;
    }

    @Override
    protected final void initialize()
    {
        // Tags this controller's request queue.
        requestsQueue.setTag("RepositoryQueryController");
    }

    @Override
    protected final AbstractQueryTask<Object, Void, DescriptionContainer<DescriptionItem>> createTask(
            RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> request)
    {
        // Each queued request gets its own task bound to this controller.
        return new RepositoryQueryController$RepositoryTask(this, log, request);
    }
}
