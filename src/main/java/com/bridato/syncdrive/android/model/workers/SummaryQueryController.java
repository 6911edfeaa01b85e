/*
 * Answers summary list queries either at once or through a request queue. When the configuration
 * enables synchronous summary queries, querySummary runs the wrapper's fetch on the calling
 * thread. Otherwise it may enqueue a request, whose task later runs the same fetch and reports to
 * the callback, and for a first page it returns cached items straight away. initialize tags the
 * inherited queue, and createTask builds the task for each queued request.
 */
package com.bridato.syncdrive.android.model.workers;

import android.content.Context;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.SearchQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.android.transport.requestqueue.RequestsQueue$RequestPriorityType;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * A controller in charge of handling query for summary content.
 */

public class SummaryQueryController extends AbstractQueryController<DescriptionItem> {
	
	/**
	 * get() is called again on every wrapper fetch.
	 */
	final Provider<SearchManager> searchProvider;
	final RemoteDescriptionFactory remoteDescriptionFactory;

	/**
	 * Used only to decide whether a request is queued.
	 */
	private final OfflineModeManager offlineModeManager;

    /**
     * Constructs a summary controller.
     */
    @Inject
    public SummaryQueryController(Context context, QueryMapper queryMapper,
            ListCacheManager listCacheManager, ApiConfigManager apiConfigManager,
            AuthenticationManager authenticationManager, OfflineModeManager offlineModeManager, Log log,
                                  @Named("sync") Provider<SearchManager> searchProvider,
                                  RemoteDescriptionFactory remoteDescriptionFactory,
                                  PageCountHelper pageCountHelper) {
        super(context, queryMapper, listCacheManager, apiConfigManager, authenticationManager, log,
				pageCountHelper);
		this.searchProvider = searchProvider;
		this.remoteDescriptionFactory = remoteDescriptionFactory;
		this.offlineModeManager = offlineModeManager;
    }

	/**
	 * Query for summary content.
	 * @param queryDto list query dto object to use for the query.
	 * @param callback a callback to notify when the list query is finished.
	 * @return a container filled with result if it was possible to query it immediately,
	 * <code>null</code> otherwise.
	 */
	public final DescriptionContainer<DescriptionItem> querySummary(
									final ListQueryDto queryDto, 
									final ListGuiCallback<DescriptionContainer<DescriptionItem>> callback) {
		DescriptionContainer<DescriptionItem> container = null;
		// In synchronous mode the fetch runs on the calling thread and the callback is never used.
		// Any model or auth failure yields null, and the error is not passed on.
		if (apiConfigManager.isSynchronousSummaryQueryEnabled()) {
			try {
				container = new SummaryQueryController$SummaryQueryWrapper(this).fetchSummary(queryDto);
			} catch (ModelException | AuthModelException e) {
				container = null;
			}
		} else {
			
			// Mapped before the queue step so the same parameters serve as the cache key below.
			final SearchQueryParameters queryParams = queryMapper.toSearchQueryParameters(queryDto);

			// A request is queued only when updateOfflineState returns true. Its concurrency limit
			// is the dto's value, or 4 when the dto holds -1, and requests are prioritised by
			// timestamp.
			if (offlineModeManager.updateOfflineState()) {
				requestsQueue.addRequest(new RequestsQueue$ModelRequest<>(callback, queryDto,
						queryDto.getMaxAllowedConcurrentQueries() == -1 ? 4
								: queryDto.getMaxAllowedConcurrentQueries(), queryDto.getAllowedCancelQuery(), RequestsQueue$RequestPriorityType.TIMESTAMP));
			}
			// For a first page the cache can answer at once while the queued request fetches fresh
			// data.
			if (isFirstPage(queryDto)) {
				container = new DescriptionContainer<DescriptionItem>();
				final List<DescriptionItem> list = Collections.synchronizedList(new ArrayList<DescriptionItem>());
				container.setResultList(list);
				// The callback is set on the parameters before the lookup, so the cache manager
				// receives it along with the query.
				queryParams.setCallback(callback);
				DescriptionContainer<DescriptionItem> cachedContainer = listCacheManager.getDescriptionContainer(queryParams);
				if (cachedContainer != null) {
					// Cached data is flagged as first but not final, unlike the fetched container,
					// which is final and not first.
					container.setFinalContainer(false);
					container.setFirstContainer(true);
					if (cachedContainer.getResultList() != null) {
						// Cached items are marked as loaded from cache before they are copied.
						markLoadedFromCache(cachedContainer.getResultList(), true);
					}

					container.setTotalCount(cachedContainer.getTotalCount());	
					if (cachedContainer.getResultList() != null) {
						list.addAll(cachedContainer.getResultList());
					}

					// This is the same window arithmetic as in the wrapper. For example, a page
					// start of 20, items 21 to 30 and 15 cached items give the sublist 0 to 10.
					int startList = queryDto.getStartItem() - calculatePageStart(queryDto.getStartItem(), queryDto) - 1;
					int tempEndList = queryDto.getEndItem() - calculatePageStart(queryDto.getStartItem(), queryDto);
					int endList = (tempEndList < list.size()) ? tempEndList : list.size();
					// An empty window returns an empty container with total count 0 instead of
					// null.
					if (endList <= startList) {
						container.setTotalCount(0);
						list.clear();
						container.setUid(queryDto.hashCode());
						return container;
					}
					container.setResultList(list.subList(startList, endList));
					container.setUid(queryDto.hashCode());
					return container;
				}
			}
			// A cache miss, or a page that is not the first, returns null and leaves the result to
			// the callback.
			container = null;
		}
		return container;
	}

    @Override
    protected final void initialize() {
        // Tags the inherited request queue for this controller.
        requestsQueue.setTag("SummaryQuery");
	}

    @Override
    protected final AbstractQueryTask<Object, Void, DescriptionContainer<DescriptionItem>> createTask(
            RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> queryRequest) {
		// Each queued request gets its own task, bound to this controller and the shared log.
		return new SummaryQueryController$SummaryQueryTask(this, log, queryRequest);
	}
}
