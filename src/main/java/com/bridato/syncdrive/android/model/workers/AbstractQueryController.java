package com.bridato.syncdrive.android.model.workers;

import android.content.Context;

import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.android.transport.requestqueue.RequestsQueue;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.android.transport.requestqueue.RequestsQueue$OnTaskListener;
import com.minonia.auth.AuthenticationManager;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the query controllers: owns a requests queue, and runs each request the queue picks as
 * a task made by the subclass. A task reports back to the queue when it ends, so the next request
 * can run.
 */
public abstract class AbstractQueryController<T extends AbstractDescriptionItem> implements RequestsQueue$OnTaskListener<DescriptionContainer<T>, ListQueryDto> {

    /** At most four queries run at once; at most 32 wait. */
    private static final int MAX_TASKS = 4;
    private static final int MAX_QUEUED = 32;

    protected final Context context;
    final QueryMapper queryMapper;
    final ListCacheManager listCacheManager;
    protected final ApiConfigManager apiConfigManager;
    protected final AuthenticationManager authManager;
    protected final Log log;
    protected final PageCountHelper pageCountHelper;
    protected final RequestsQueue<DescriptionContainer<T>, ListQueryDto> requestsQueue;
    private final ConcurrentHashMap<RequestsQueue$ModelRequest<DescriptionContainer<T>, ListQueryDto>, AbstractQueryTask<Object, Void, DescriptionContainer<T>>> runningTasks =
            new ConcurrentHashMap<RequestsQueue$ModelRequest<DescriptionContainer<T>, ListQueryDto>, AbstractQueryTask<Object, Void, DescriptionContainer<T>>>();

    protected AbstractQueryController(Context context, QueryMapper queryMapper, ListCacheManager listCacheManager,
            ApiConfigManager apiConfigManager, AuthenticationManager authManager, Log log, PageCountHelper pageCountHelper) {
        this.context = context;
        this.queryMapper = queryMapper;
        this.listCacheManager = listCacheManager;
        this.apiConfigManager = apiConfigManager;
        this.authManager = authManager;
        this.log = log;
        this.pageCountHelper = pageCountHelper;
        this.requestsQueue = new RequestsQueue<DescriptionContainer<T>, ListQueryDto>(log, MAX_TASKS, MAX_QUEUED, true, false, this);
        initialize();
    }

    /** Names the queue; called once from the constructor. */
    protected abstract void initialize();

    protected abstract AbstractQueryTask<Object, Void, DescriptionContainer<T>> createTask(
            RequestsQueue$ModelRequest<DescriptionContainer<T>, ListQueryDto> request);

    @Override
    public final void runRequest(RequestsQueue$ModelRequest<DescriptionContainer<T>, ListQueryDto> request) {
        AbstractQueryTask<Object, Void, DescriptionContainer<T>> task = createTask(request);
        runningTasks.put(request, task);
        task.execute(request.getParams());
    }

    @Override
    public final boolean stopRequest(RequestsQueue$ModelRequest<DescriptionContainer<T>, ListQueryDto> request) {
        AbstractQueryTask<Object, Void, DescriptionContainer<T>> task = runningTasks.remove(request);
        return task != null && task.cancel(true);
    }

    @Override
    public final int getTaskCount() {
        return runningTasks.size();
    }

    @Override
    public final void onTaskCancelled(RequestsQueue$ModelRequest<DescriptionContainer<T>, ListQueryDto> request) {
        runningTasks.remove(request);
    }

    /**
     * The first item (0-based) of the page that holds the 1-based startItem. With a page size of
     * 20, startItem 21 gives 20 and startItem 1 gives 0.
     */
    final int calculatePageStart(int startItem, ListQueryDto queryDto) {
        int pageSize = pageCountHelper.getPageCount(queryDto);
        return pageSize <= 0 || startItem <= 1 ? 0 : ((startItem - 1) / pageSize) * pageSize;
    }

    final boolean isFirstPage(ListQueryDto queryDto) {
        return calculatePageStart(queryDto.getStartItem(), queryDto) == 0;
    }

    /** Lists are cached only by controllers that have a list cache. */
    final boolean shouldUseCache(ListQueryDto queryDto) {
        return listCacheManager != null && queryDto != null;
    }

    final void markLoadedFromCache(List<? extends DescriptionItem> items, boolean loadedFromCache) {
        for (DescriptionItem item : items) {
            item.setLoadedFromCache(loadedFromCache);
        }
    }

    /**
     * A task that runs one request of the controller's queue; finishTask hands the request back to
     * the queue.
     */
    public abstract class AbstractQueryTask<P, G, R> extends AsyncTask<P, G, R> {

        protected RequestsQueue$ModelRequest<DescriptionContainer<T>, ListQueryDto> request;

        protected AbstractQueryTask(Log log) {
            super(log);
        }

        abstract RequestsQueue$ModelRequest<DescriptionContainer<T>, ListQueryDto> getRequest();

        protected final void finishTask() {
            RequestsQueue$ModelRequest<DescriptionContainer<T>, ListQueryDto> done = getRequest();
            if (done != null) {
                runningTasks.remove(done);
                requestsQueue.onRequestDone(done);
            }
        }
    }
}
