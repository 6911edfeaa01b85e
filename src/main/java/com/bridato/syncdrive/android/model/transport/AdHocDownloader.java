/*
 * Runs on-demand downloads through a request queue. `download` wraps a Bundle in a queue request,
 * and the queue later calls `runRequest`. `runRequest` submits a `QueuedDownloadCallable` to a
 * thread pool and records the request, its Future and the callable in `runningRequests`. The
 * callable lets equal requests run one at a time through `activeRequests` and builds an item query
 * from the bundle. It downloads through a `FileDownloadController`, in either retrying or pausable
 * mode, records the local path in a bounded link cache and reports through the request's callback.
 * Cancel, pause, resume and state changes walk `runningRequests` under its own lock. Finished and
 * cancelled requests are reported back to the queue through `requestDoneListener`.
 */
package com.bridato.syncdrive.android.model.transport;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.model.util.marshmallow.IdleStateMonitor;
import com.bridato.syncdrive.android.model.util.marshmallow.LightIdleStateMonitor;
import com.bridato.syncdrive.android.model.workers.FileDownloadController;
import com.minonia.android.transport.requestqueue.OnRequestDoneListener;
import com.minonia.android.transport.requestqueue.RequestsQueue;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.android.transport.requestqueue.RequestsQueue$OnTaskListener;
import com.minonia.android.transport.requestqueue.RequestsQueue$RequestPriorityType;
import com.minonia.android.transport.requestqueue.RequestsQueue$RequestState;
import com.minonia.storage.file.LocalFileStatus;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.thumbnails.FileContentMapper;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import org.apache.http.HttpException;

/**
 * One shared instance is at once the queue's task listener (`runRequest`, `stopRequest`,
 * `onTaskCancelled`, `getTaskCount`) and the callback of its `PauseableTransport` superclass.
 */
@Singleton
public class AdHocDownloader extends PauseableTransport implements Constants, PauseableTransport.Callback, RequestsQueue$OnTaskListener<Path, AdHocDownloader$AdHocDownloadBundle>
{
    private final Log log;
    private final Context mContext;
    /**
     * Maps a downloaded file's extension to the value type passed with each thumbnail cache save
     * in `finishDownload`.
     */
    final TypeRecognizationUtils typeRecognizer;
    /**
     * Supplies the thumbnail cache manager that receives an asynchronous SAVE request after each
     * download that has a content token and an extension.
     */
    final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    /**
     * Each `QueuedDownloadCallable` takes its own controller from this provider when it is built,
     * so controllers are never shared between downloads.
     */
    final Provider<FileDownloadController> fileDownloadControllerProvider;
    /**
     * Passed with every thumbnail save request; built once in the constructor around this
     * instance.
     */
    final ThumbnailCacheManager.OnLoadResponseListener responseListener;
    /**
     * `hashKey` names picture files after their content token, and gives the cache key for paths
     * whose `Path` yields no file path.
     */
    final FileContentMapper fileContentMapper;
    /**
     * `insertFile` is called only for downloads that were not preview-only.
     */
    final Provider<HashtableWrapper> hashtableWrapperProvider;

    /**
     * Threads come from `DownloadThreadFactory`; `runRequest` submits work only while this
     * executor is not shut down.
     */
    private final ExecutorService downloadExecutor = Executors
            .newCachedThreadPool(new DownloadThreadFactory());
    /**
     * One entry per submitted download, holding its request, Future and callable; every access
     * after construction holds this list's own monitor.
     */
    private final ArrayList<AdHocDownloader$RequestParams> runningRequests;
    /**
     * Requests whose callable is past its wait and still working; also serves as the monitor that
     * equal requests wait on, and is touched only while holding it.
     */
    final Set<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>> activeRequests = new HashSet<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>>();
    /**
     * Cache key to local path of the last finished download for that key; the map keeps insertion
     * order, so eldest means first inserted.
     */
    final LinkedHashMap<String, String> linkCache = new LinkedHashMap<String, String>()
    {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest)
        {
            // The check runs after the new entry is added, so `>=` keeps at most
            // `THUMBNAIL_LINK_CACHE_MAX_SIZE` - 1 entries; with a limit of 3, the third insert
            // evicts the eldest and leaves 2.
            return size() >= THUMBNAIL_LINK_CACHE_MAX_SIZE;
        }
    };

    private final RequestsQueue<Path, AdHocDownloader$AdHocDownloadBundle> requestsQueue;
    /**
     * The same object as `requestsQueue`, seen through its done-listener face; FINISHED, CANCELED
     * and cancelled notices go here.
     */
    final OnRequestDoneListener<Path, AdHocDownloader$AdHocDownloadBundle> requestDoneListener;

    @Inject
    public AdHocDownloader(Context context,
                           TypeRecognizationUtils typeRecognizer,
                           Provider<FileDownloadController> fileDownloadControllerProvider,
                           ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
                           FileContentMapper fileContentMapper,
                           Provider<HashtableWrapper> hashtableWrapperProvider,
                           ConnectivityState connectivityState,
                           TelephonyState telephonyState,
                           BatteryState batteryState,
                           Log log, IdleStateMonitor idleStateMonitor,
                           LightIdleStateMonitor lightIdleStateMonitor,
                           PreferencesEndPoint mPreferenceManager)
    {
        super(log, connectivityState, telephonyState, batteryState, idleStateMonitor, lightIdleStateMonitor, mPreferenceManager);
        this.log = log;
        this.mContext = context;
        this.typeRecognizer = typeRecognizer;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.fileDownloadControllerProvider = fileDownloadControllerProvider;
        this.fileContentMapper = fileContentMapper;
        this.hashtableWrapperProvider = hashtableWrapperProvider;
        this.responseListener = new AdHocDownloaderLoadListener(this);

        runningRequests = new ArrayList<>();
        // The listener passed here and set again below is this instance, so the queue calls
        // runRequest, stopRequest and onTaskCancelled on it.
        requestsQueue = new RequestsQueue<>(log, 6, 10, true, true, this);
        requestsQueue.setTag("AdHocDownloader");
        requestsQueue.setTimeout(2 * 60 * 1000);
        requestsQueue.setListener(this);

        requestDoneListener = requestsQueue;

        super.setAllowedNetworks(-1, 0);
        startListening();
        // Hands the superclass this instance as its `PauseableTransport.Callback`.
        listener = this;
    }

    /**
     * Requests are ordered by timestamp and only run once the queue hands them to runRequest.
     */
    public final void download(Bundle params, AdHocDownloader$AdHocDownloaderCallback<Path> callback)
    {
        // Only queues the request; nothing runs until the queue hands it to `runRequest`. The
        // callable later writes `localPath`, and on cancel `bundle_request_cancelled`, into the
        // Bundle it reads from the wrapper.
        requestsQueue.addRequest(new RequestsQueue$ModelRequest(callback, new AdHocDownloader$AdHocDownloadBundle(params), RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    /**
     * Synchronized on the downloader, so callables on different threads build queries one at a
     * time. `item_type` must be present, since `contains` is called on it. For a picture the file
     * name becomes the content token's hash plus an extension, preview-only is forced and the
     * target size falls back to the default display. For example, name "a.png" gives "<hash>.png",
     * while a name with no extension gives "<hash>.jpg".
     */
    synchronized ItemQueryDto buildItemQuery(Bundle params)
    {
        ItemQueryDto query = new ItemQueryDto();
        query.setTypeOfItem(params.getString("item_type"));
        String path = params.getString("path");
        query.setMimeType("");
        query.setPath(new Path(path));
        query.setFileName(params.getString("name"));
        query.setSize(params.getLong("size"));
        query.setContentToken(params.getString("content_token"));
        query.setOnlyPreview(params.getBoolean("download_preview", false));
        if (query.getTypeOfItem().contains("PICTURE"))
        {
            String extension = Path.retrieveExtension(params.getString("name"));
            if (TextUtils.isEmpty(extension))
            {
                extension = "jpg";
            }

            // The file name set above is replaced here, so for pictures the caller's name only
            // supplies the extension.
            query.setFileName(fileContentMapper.hashKey(params.getString("content_token")) + "." + extension);
            query.setOriginalLink(params.getBoolean("download_original", false));
            query.setOnlyPreview(true);
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            query.setScreenWidth(params.getInt("expected_image_width", display.getWidth()));
            // Explicit `expected_image_width` and `expected_image_height` take precedence;
            // otherwise the default display's size is used.
            query.setScreenHeight(params.getInt("expected_image_height", display.getHeight()));
        }
        query.setShareUid(params.getString("share_uid"));
        query.setPlaylistItemShareByMe(params.getBoolean("SharedByMe"));
        return query;
    }

    /**
     * Cancels the first running entry whose request equals the given one. The entry is removed and
     * reported only when `Future.cancel(true)` succeeds. That call fails for a finished or already
     * cancelled task, and the scan then moves on to later entries. Returns false when nothing
     * matched or no cancel succeeded. Requests still waiting in the queue are not searched here.
     */
    private boolean cancelRequest(RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> request)
    {
        synchronized (runningRequests)
        {
            for (int i = 0; i < runningRequests.size(); ++i)
            {
                final AdHocDownloader$RequestParams params = runningRequests.get(i);
                if (params.request.equals(request))
                {
                    // Passing `true` interrupts the worker thread if the task is running, which
                    // ends an `activeRequests` wait with a cancel notice.
                    final boolean result = params.future.cancel(true);
                    if (result)
                    {
                        Object[] logArgs = {params.future};
                        runningRequests.remove(i);

                        if (requestDoneListener != null)
                        {
                            request.setRequestState(RequestsQueue$RequestState.CANCELED);
                            requestDoneListener.onRequestDone(request);
                        }
                        if (params.request.getParams().getBundle() != null)
                        {
                            // With this flag set, `finishDownload` and the cached-path branch skip
                            // `onSuccess`, so a cancelled caller gets no success callback.
                            params.request.getParams().getBundle().putBoolean("bundle_request_cancelled", true);
                        }
                        if (params.callable != null)
                        {
                            // Releases and drops the callable's controller and sets its cancelled
                            // flag, which the pausable loop polls.
                            params.callable.cancel();
                        }
                        return result;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Builds a fresh request from the same params and callback, and relies on request equality to
     * find the matching running one.
     */
    public final boolean cancelDownload(Bundle params, AdHocDownloader$AdHocDownloaderCallback<Path> callback)
    {
        RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> request = new RequestsQueue$ModelRequest<>(callback, new AdHocDownloader$AdHocDownloadBundle(params), RequestsQueue$RequestPriorityType.TIMESTAMP);
        return cancelRequest(request);
    }

    @Override
    public final void runRequest(RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> request)
    {
        // READY marks the handoff; the callable switches the state to RUNNING once it gets past
        // its wait for equal requests.
        request.setRequestState(RequestsQueue$RequestState.READY);
        // After shutdown the request stays READY and is not tracked, so it cannot be cancelled
        // through `runningRequests`.
        if (!downloadExecutor.isShutdown())
        {
            synchronized (runningRequests)
            {
                final QueuedDownloadCallable callable = new QueuedDownloadCallable(this, request);
                // Added under the lock so that cancel, pause and resume see the new entry as soon
                // as it is submitted.
                runningRequests.add(new AdHocDownloader$RequestParams(request, this.downloadExecutor.submit(callable), callable));
            }
        }

        // drop finished or cancelled downloads
        synchronized (runningRequests)
        {
        // Finished entries are pruned only here and in the cancel paths; completion itself does
        // not remove them.
        for (int i = 0; i < runningRequests.size(); i++)
        {
            AdHocDownloader$RequestParams params = runningRequests.get(i);
            if (params != null)
            {
                Future<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>> future = params.future;
                if (future != null && (future.isDone() || future.isCancelled()))
                {
                    // Stepping `i` back keeps the scan on the element that shifts into slot `i`:
                    // removing index 2 makes `i` 1, and the loop's increment returns it to 2.
                    runningRequests.remove(i--);
                }
            }
        }
        }
    }

    @Override
    public final boolean stopRequest(RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> r)
    {
        // A stop from the queue takes the same path as `cancelDownload`: interrupt, report
        // CANCELED, flag the bundle and cancel the callable.
        return cancelRequest(r);
    }

    @Override
    public final void onTaskCancelled(RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> r)
    {
        synchronized (runningRequests)
        {
            for (int i = 0; i < runningRequests.size(); ++i)
            {
                final AdHocDownloader$RequestParams params = runningRequests.get(i);
                if (params.request.equals(r))
                {
                    runningRequests.remove(i);
                    return;
                }
            }
        }
    }

    @Override
    public final int getTaskCount()
    {
        synchronized (runningRequests)
        {
            return runningRequests.size();
        }
    }

    /**
     * Applies the `cancelRequest` steps to every entry. Entries whose cancel fails, because they
     * already finished, stay in the list.
     */
    public final void cancelAll()
    {
        synchronized (runningRequests)
        {
            for (int i = 0; i < runningRequests.size(); ++i)
            {
                final AdHocDownloader$RequestParams params = runningRequests.get(i);
                RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> request = params.request;
                final boolean result = params.future.cancel(true);
                if (result)
                {
                    Object[] logArgs = {params.future};
                    // Stepping back keeps the index on the entry that shifted down after the
                    // removal.
                    runningRequests.remove(i--);

                    if (requestDoneListener != null)
                    {
                        request.setRequestState(RequestsQueue$RequestState.CANCELED);
                        requestDoneListener.onRequestDone(request);
                    }
                    if (params.request.getParams().getBundle() != null)
                    {
                        params.request.getParams().getBundle().putBoolean("bundle_request_cancelled", true);
                    }
                    if (params.callable != null)
                    {
                        params.callable.cancel();
                    }
                }
            }
        }
    }

    @Override
    public final void onRoamingStarted()
    {
        // nothing to do
    }

    @Override
    public final void onRoamingStopped()
    {
        // nothing to do
    }

    @Override
    public void onBatteryLow()
    {
        // nothing to do
    }

    @Override
    public void onBatteryOk()
    {
        // nothing to do
    }

    @Override
    public final boolean isTransferActive()
    {
        return true;
    }

    public final boolean isResumable()
    {
        return false;
    }

    /**
     * The superclass decides whether a pause happens. Only then are the live entries visited, and
     * only those whose bundle sets `is_pausable` have their controller paused. Other downloads
     * keep running.
     */
    @Override
    public final boolean pause(int flag)
    {
        Object[] logArgs = {flag};

        boolean paused = super.pause(flag);
        if (paused)
        {
            synchronized (runningRequests)
            {
                AdHocDownloader$RequestParams params;
                for (int i = 0; i < runningRequests.size(); ++i)
                {
                    params = runningRequests.get(i);
                    if(params != null) {
                        final Future<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>> future = params.future;
                        if (future != null && !future.isDone() && !future.isCancelled()) {
                            if (isPausable(params) && params.callable != null) {
                                params.callable.pause();
                            }
                        }
                    }
                }
            }
        }
        return paused;
    }

    /**
     * Mirrors `pause`: when the superclass resumes, each live pausable entry's controller is
     * restarted through `start`.
     */
    @Override
    public final boolean resume(int flag)
    {
        Object[] logArgs = {flag};
        boolean resumed = super.resume(flag);
        if (resumed)
        {
            synchronized (runningRequests)
            {
                AdHocDownloader$RequestParams params;
                for (int i = 0; i < runningRequests.size(); ++i)
                {
                    params = runningRequests.get(i);
                    if(params != null) {
                        final Future<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>> future = params.future;
                        if (future != null && !future.isDone() && !future.isCancelled()) {
                            if (isPausable(params) && params.callable != null) {
                                params.callable.resume();
                            }
                        }
                    }
                }
            }
        }
        return resumed;
    }

    /**
     * Forwards the state only to the callbacks of live entries marked `is_pausable` that still
     * hold a callable; other requests do not hear of it.
     */
    @Override
    public final void onStateChanged(int state, boolean wifiOnly)
    {
        Object[] logArgs = {state, wifiOnly};
        synchronized (runningRequests)
        {
            AdHocDownloader$RequestParams params;
            for (int i = 0; i < runningRequests.size(); ++i)
            {
                params = runningRequests.get(i);
                if(params != null) {
                    final Future<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>> future = params.future;
                    if (future != null && !future.isDone() && !future.isCancelled()) {
                        if (isPausable(params) && params.callable != null) {
                            ((AdHocDownloader$AdHocDownloaderCallback<Path>)params.request.getCallback()).onStateChanged(state, wifiOnly);
                        }
                    }
                }
            }
        }
    }

    /**
     * A bundle without the `is_pausable` key counts as not pausable.
     */
    private static boolean isPausable(AdHocDownloader$RequestParams params) {
        return params.request.getParams().bundle.getBoolean("is_pausable", false);
    }

    /** Runs one download; pause, resume and cancel reach it while it runs. */
    interface AdHocDownloadCallable<T> extends Callable<T> {
        void cancel();

        void pause();

        void resume();
    }

    /** Names the download threads "AdHocDownloader #n" and runs them at background priority. */
    static final class DownloadThreadFactory implements ThreadFactory {
        /**
         * Starts at 1, so the first thread is named "AdHocDownloader #1".
         */
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AdHocDownloader #" + count.getAndIncrement());
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }

    /**
     * One instance per `runRequest` call, run on a pool thread. Its controller is guarded by
     * `lock` in cancel, pause and resume, and the volatile `cancelled` flag lets the download
     * loops see a cancel from another thread.
     */
    static class QueuedDownloadCallable implements AdHocDownloader.AdHocDownloadCallable {
        final RequestsQueue$ModelRequest request;
        private final Object lock;
        /**
         * Volatile because `cancel` nulls it from another thread; most readers copy it to a local
         * before the null check.
         */
        private volatile FileDownloadController controller;
        final AdHocDownloader downloader;
        /**
         * The code of the last failure, set by `storeErrorCode` or by specific branches; it
         * becomes the code of the ModelException a helper returns.
         */
        private String errorCode;
        private volatile boolean cancelled;

        QueuedDownloadCallable(AdHocDownloader adHocDownloader, RequestsQueue$ModelRequest modelRequest) {
            this.downloader = adHocDownloader;
            this.request = modelRequest;
            this.controller = adHocDownloader.fileDownloadControllerProvider.get();
            this.errorCode = "";
            this.lock = new Object();
            this.cancelled = false;
        }

        @Override
        public final Object call() {
            // Returns the request itself, which is the value the Future in `runningRequests`
            // yields.
            return runRequest();
        }

        /**
         * Records the error code, then raises the controller's concurrency to its active count
         * plus one. It stops retrying once the active count, read after that call, reaches the
         * queue size; with no controller that check is skipped. An `err_paused` ModelException
         * whose message mentions "MemoryCard unmount in process" becomes `err_sdcard_unmounted`
         * and ends the retries. Every other case retries.
         */
        private boolean shouldRetry(Exception exception) {
            Object[] objArr = new Object[]{exception.getMessage()};
            storeErrorCode(exception);
            FileDownloadController fileDownloadController = this.controller;
            if (fileDownloadController != null) {
                fileDownloadController.setConcurrency(fileDownloadController.getActiveCount() + 1);
                if (fileDownloadController.getActiveCount() >= fileDownloadController.getQueueSize()) {
                    return false;
                }
            }
            String message;
            if ((exception instanceof ModelException) && ((ModelException) exception).getCode().equals("err_paused")) {
                message = exception.getMessage();
                if (!TextUtils.isEmpty(message) && message.indexOf("err_paused") != -1) {
                    if (message.indexOf("MemoryCard unmount in process") != -1) {
                        this.errorCode = "err_sdcard_unmounted";
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * A ModelException keeps its own code; any other exception, such as HttpException, is
         * recorded as `err_httpcode`.
         */
        private void storeErrorCode(Exception exception) {
            if (exception instanceof ModelException) {
                this.errorCode = ((ModelException) exception).getCode();
            } else {
                this.errorCode = "err_httpcode";
            }
        }

        /**
         * Waits until no equal request is active, then claims the slot. If it waited, it tries the
         * link cache first. Otherwise, or on a cache miss, it downloads in pausable or retrying
         * mode. On the download path it always reports FINISHED and frees the slot in `finally`.
         * Callbacks receive the request's Bundle in every outcome.
         */
        private RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> runRequest() {
            boolean waitedForEqualRequest;
            // activeRequests is both the set of requests in flight and the monitor that waiters block
            // on.
            synchronized (this.downloader.activeRequests) {
                // Becomes true only after a wait ends normally, which is what allows reuse of the
                // path the earlier equal request cached.
                waitedForEqualRequest = false;
                // Wait while the same request is still being handled elsewhere
                while (this.downloader.activeRequests.contains(this.request)) {
                    try {
                        // `wait` releases the monitor. The loop re-checks because `notifyAll`
                        // wakes every waiter and another may claim the slot first.
                        this.downloader.activeRequests.wait();
                        waitedForEqualRequest = true;
                    } catch (InterruptedException e) {
                        // An interrupt, for example from `Future.cancel(true)`, ends the wait. The
                        // request is reported cancelled and returned without downloading. It was
                        // never added to `activeRequests`, so there is nothing to remove.
                        if (this.downloader.requestDoneListener != null) {
                            this.request.setRequestState(RequestsQueue$RequestState.CANCELED);
                            this.downloader.requestDoneListener.onRequestCancelled(this.request);
                        }
                        return this.request;
                    }
                }
                // Adding while still holding the monitor makes the check and the claim one atomic
                // step.
                this.downloader.activeRequests.add(this.request);
            }
            Object[] objArr = new Object[]{this.controller};
            this.request.setRequestState(RequestsQueue$RequestState.RUNNING);
            AdHocDownloader$AdHocDownloadBundle adHocDownloadBundle = (AdHocDownloader$AdHocDownloadBundle) this.request.getParams();
            Bundle bundle = adHocDownloadBundle.bundle;
            ItemQueryDto itemQueryDto = this.downloader.buildItemQuery(bundle);
            AdHocDownloader$AdHocDownloaderCallback adHocDownloaderCallback = (AdHocDownloader$AdHocDownloaderCallback) this.request.getCallback();
            String requestPath = bundle.getString("path");
            String cacheKey = null;
            // An empty `path` leaves `cacheKey` null; `LinkedHashMap` accepts a null key, so such
            // requests share one cache slot.
            if (!TextUtils.isEmpty(requestPath)) {
                cacheKey = new Path(requestPath).getFilePath();
                if (cacheKey != null) {
                    // Cut off everything from the first '&'
                    int indexOf = cacheKey.indexOf(38);
                    if (indexOf != -1) {
                        // For example, a file path of "/a/b.jpg&v=2" gives the key "/a/b.jpg".
                        cacheKey = cacheKey.substring(0, indexOf);
                    }
                } else {
                    cacheKey = this.downloader.fileContentMapper.hashKey(requestPath);
                }
            }
            boolean isPausable = bundle.getBoolean("is_pausable", false);
            // Only a request that waited on an equal one tries the cache; a first request always
            // downloads.
            if (waitedForEqualRequest) {
                // The same file was just downloaded by the request we waited for; reuse it if still present
                String cachedPath = this.downloader.linkCache.get(cacheKey);
                if (cachedPath != null) {
                    // The cached file may have been deleted since; a missing file or a cache miss
                    // falls through to a full download.
                    if (new File(cachedPath).exists()) {
                        bundle.putString("localPath", cachedPath);
                        this.downloader.linkCache.put(cacheKey, cachedPath);
                        Object[] objArr3 = new Object[]{cacheKey};
                        if (!bundle.getBoolean("bundle_request_cancelled", false)) {
                            adHocDownloaderCallback.onSuccess(new Path(cachedPath), bundle);
                        } else {
                            Object[] objArr4 = new Object[]{cacheKey};
                        }
                        // This early return skips the `finally` below, so it frees the slot and
                        // wakes waiters itself. It does not mark the request FINISHED or notify
                        // `requestDoneListener`.
                        synchronized (this.downloader.activeRequests) {
                            this.downloader.activeRequests.remove(this.request);
                            this.downloader.activeRequests.notifyAll();
                        }
                        return this.request;
                    }
                    Object[] objArr5 = new Object[]{cacheKey};
                } else {
                    Object[] objArr6 = new Object[]{cacheKey, Integer.valueOf(this.downloader.linkCache.size())};
                }
            }
            try {
                // A one-element holder that the controller may fill with the file it writes, so a
                // failed download's file can be deleted below.
                File[] fileArr = new File[]{null};
                // The helpers return a failure rather than throwing it; null means success or a
                // silent stop.
                Exception downloadError = isPausable ? downloadPausable(bundle, itemQueryDto, adHocDownloaderCallback, cacheKey, fileArr) : downloadWithRetry(bundle, itemQueryDto, adHocDownloaderCallback, cacheKey, fileArr);
                if (downloadError != null) {
                    if (fileArr[0] != null && fileArr[0].exists()) {
                        fileArr[0].delete();
                    }
                    // Any other exception thrown while downloading or finishing goes to the catch
                    // below, which also reports it through `onError`.
                    adHocDownloaderCallback.onError(downloadError, bundle);
                }
            } catch (Exception e2) {
                Exception exception = e2;
                Object[] objArr7 = new Object[]{exception};
                adHocDownloaderCallback.onError(exception, bundle);
            } finally {
                // Runs after success, error or exception alike. It notifies the queue, then frees
                // the slot and wakes equal requests, which can then reuse the `linkCache` entry
                // written on success.
                if (this.downloader.requestDoneListener != null) {
                    this.request.setRequestState(RequestsQueue$RequestState.FINISHED);
                    this.downloader.requestDoneListener.onRequestDone(this.request);
                }
                synchronized (this.downloader.activeRequests) {
                    this.downloader.activeRequests.remove(this.request);
                    this.downloader.activeRequests.notifyAll();
                }
            }
            return this.request;
        }

        /**
         * Loops until a download succeeds or a retry check says stop. Returns null on success,
         * otherwise a ModelException carrying `errorCode`. An error whose code already equals
         * `errorCode` is returned as it is; otherwise it is wrapped. For example, an `err_paused`
         * MemoryCard error is wrapped as `err_sdcard_unmounted`.
         */
        private Exception downloadWithRetry(Bundle bundle, ItemQueryDto itemQueryDto, AdHocDownloader$AdHocDownloaderCallback<Path> adHocDownloaderCallback, String cacheKey, File[] fileArr) {
            ModelException modelException = null;
            boolean keepTrying = true;
            while (keepTrying) {
                try {
                    // Each attempt starts with a fresh `LocalFileStatus`, unlike the pausable
                    // path, which keeps one across attempts.
                    Path downloadItem = this.controller.downloadItem(true, new LocalFileStatus(), itemQueryDto, adHocDownloaderCallback, fileArr);
                    Object[] objArr = new Object[]{downloadItem};
                    finishDownload(bundle, itemQueryDto, adHocDownloaderCallback, cacheKey, downloadItem);
                    modelException = null;
                    keepTrying = false;
                } catch (HttpException e) {
                    keepTrying = shouldRetry(e);
                    if (!keepTrying) {
                        modelException = new ModelException(this.errorCode, e.getMessage(), e);
                    }
                } catch (ModelException e2) {
                    Object[] objArr2 = new Object[]{e2.getCode(), itemQueryDto.getPath()};
                    // An unsupported-file error stops at once without the retry checks.
                    if (e2.getCode().equals("err_file_not_supported_by_android")) {
                        this.errorCode = e2.getCode();
                        keepTrying = false;
                    } else {
                        keepTrying = shouldRetry(e2);
                    }
                    if (!keepTrying) {
                        Object[] objArr3 = new Object[]{this.errorCode};
                        if (this.errorCode == null || !this.errorCode.equals(e2.getCode())) {
                            modelException = new ModelException(this.errorCode, e2);
                        } else {
                            modelException = e2;
                        }
                    }
                }
            }
            return modelException;
        }

        /**
         * When there is a path: a content token and an extension queue an asynchronous SAVE into
         * the thumbnail cache, and a full download is recorded through `insertFile`. The path is
         * also written to `localPath` and cached under `cacheKey`. `onSuccess` is skipped only
         * when the bundle was flagged cancelled. A null path still reaches `onSuccess` as null.
         */
        private void finishDownload(Bundle bundle, ItemQueryDto itemQueryDto, AdHocDownloader$AdHocDownloaderCallback<Path> adHocDownloaderCallback, String cacheKey, Path path) {
            if (path != null) {
                String path2 = path.getPath();
                String string = bundle.getString("content_token");
                if (!(string == null || path2 == null)) {
                    String retrieveExtension = Path.retrieveExtension(path2);
                    if (retrieveExtension != null) {
                        ThumbnailCacheManagerImpl.ValueLoadRequest thumbnailCacheManagerImpl$ValueLoadRequest = new ThumbnailCacheManagerImpl.ValueLoadRequest(string, this.downloader.typeRecognizer.getValueType(retrieveExtension), ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.SAVE, path2, this.downloader.responseListener);
                        this.downloader.thumbnailCacheManagerProvider.getThumbnailCacheManager().loadAsync(thumbnailCacheManagerImpl$ValueLoadRequest);
                    }
                }
                if (!itemQueryDto.isOnlyPreview()) {
                    this.downloader.hashtableWrapperProvider.get().insertFile(path.getPath());
                }
                bundle.putString("localPath", path.getPath());
                this.downloader.linkCache.put(cacheKey, path.getPath());
            }
            if (!bundle.getBoolean("bundle_request_cancelled", false)) {
                adHocDownloaderCallback.onSuccess(path, bundle);
                return;
            }
            Object[] objArr = new Object[]{path};
        }

        /**
         * Refuses to start when `isInterrupted` already holds, returning an `err_conn` failure.
         * Otherwise it keeps one `LocalFileStatus` across attempts and loops while retries are
         * allowed and `canContinue` agrees. If the loop ends because of a cancel or a failed
         * `canContinue`, the result can be null. In that case `runRequest` reports neither success
         * nor error.
         */
        private Exception downloadPausable(Bundle bundle, ItemQueryDto itemQueryDto, AdHocDownloader$AdHocDownloaderCallback<Path> adHocDownloaderCallback, String cacheKey, File[] fileArr) {
            Exception exception = null;
            if (isInterrupted()) {
                return new ModelException("err_conn", "performPausableDownload: Already paused when started.");
            }
            LocalFileStatus localFileStatus = new LocalFileStatus();
            boolean keepTrying = true;
            while (keepTrying && canContinue()) {
                try {
                    Path downloadItem = this.controller.downloadItem(false, localFileStatus, itemQueryDto, adHocDownloaderCallback, fileArr);
                    Object[] objArr = new Object[]{downloadItem};
                    finishDownload(bundle, itemQueryDto, adHocDownloaderCallback, cacheKey, downloadItem);
                    return null;
                } catch (HttpException e) {
                    boolean retry = shouldRetryPausable(e);
                    // A cancelled download that will not retry returns no error.
                    if (retry || this.cancelled) {
                        keepTrying = retry;
                    } else {
                        exception = new ModelException(this.errorCode, e.getMessage(), e);
                        keepTrying = retry;
                    }
                } catch (ModelException e2) {
                    Object[] objArr2 = new Object[]{e2.getCode()};
                    boolean equals = "err_no_space_on_device".equals(e2.getCode());
                    boolean equals2 = "err_file_not_found_transcoded".equals(e2.getCode());
                    // No-space and transcoded-not-found errors skip the grace wait, as does a
                    // download that is already interrupted.
                    if (!equals && !equals2 && !isInterrupted()) {
                        // Give the connection up to 10 seconds to come back or get paused
                        int i = 0;
                        while (i < 10 && !this.cancelled) {
                            try {
                                Object[] objArr3 = new Object[]{Integer.valueOf(i + 1), Long.valueOf(10L)};
                                Thread.sleep(1000);
                                if (isInterrupted()) {
                                    break;
                                }
                                i++;
                            } catch (InterruptedException e3) {
                                // A sleep that throws InterruptedException clears the thread's
                                // interrupt status; the checks below still run.
                                break;
                            }
                        }
                    }
                    if (this.cancelled) {
                        keepTrying = false;
                    } else {
                        // No-space and unsupported-file errors stop without asking the retry
                        // check. Transcoded-not-found reaches `shouldRetryPausable`, which always
                        // answers false for it.
                        if (e2.getCode().equals("err_file_not_supported_by_android") || equals) {
                            this.errorCode = e2.getCode();
                            keepTrying = false;
                        } else {
                            keepTrying = shouldRetryPausable(e2);
                        }
                        if (!keepTrying && !this.cancelled) {
                            Object[] objArr4 = new Object[]{this.errorCode};
                            exception = new ModelException(this.errorCode, e2.getMessage(), e2);
                        }
                    }
                }
            }
            return exception;
        }

        /**
         * True when the controller reports it is running or the downloader has any pause flag set;
         * a missing controller counts only the flags.
         */
        private boolean isInterrupted() {
            FileDownloadController fileDownloadController = this.controller;
            boolean interrupted = (fileDownloadController != null && fileDownloadController.isRunning()) || this.downloader.getPauseFlags() != 0;
            Object[] objArr = new Object[]{Boolean.valueOf(interrupted)};
            return interrupted;
        }

        /**
         * Cancelled means stop. When interrupted, it cancels the controller's transfer and drops
         * its concurrency to 0, then allows the loop to go on unless a cancel arrived meanwhile.
         * With no controller it stops. Otherwise it allows the loop to continue.
         */
        private boolean canContinue() {
            FileDownloadController fileDownloadController = this.controller;
            boolean mayContinue = false;
            if (this.cancelled) {
                mayContinue = false;
            } else if (isInterrupted()) {
                if (fileDownloadController != null) {
                    fileDownloadController.cancel();
                    fileDownloadController.setConcurrency(0);
                    // `cancel` may run on another thread while the controller is being cancelled,
                    // so the flag is read again.
                    if (!this.cancelled) {
                        mayContinue = true;
                    }
                }
            } else {
                mayContinue = true;
            }
            Object[] objArr = new Object[]{Boolean.valueOf(mayContinue)};
            return mayContinue;
        }

        /**
         * Stops with no controller. Otherwise it sets concurrency to 0 when interrupted, or to the
         * active count plus one, and records the error code. Retries are considered only while the
         * active count is below the queue size. The MemoryCard and transcoded-not-found cases
         * stop. Any other case retries only if `canContinue` agrees.
         */
        private boolean shouldRetryPausable(Exception exception) {
            boolean retry = false;
            Object[] objArr = new Object[]{exception.getMessage()};
            FileDownloadController fileDownloadController = this.controller;
            if (fileDownloadController == null) {
                return false;
            }
            boolean interrupted = isInterrupted();
            fileDownloadController.setConcurrency(interrupted ? 0 : fileDownloadController.getActiveCount() + 1);
            storeErrorCode(exception);
            if (fileDownloadController.getActiveCount() < fileDownloadController.getQueueSize()) {
                String message;
                if ((exception instanceof ModelException) && ((ModelException) exception).getCode().equals("err_paused")) {
                    message = exception.getMessage();
                    // All three tests must pass: a non-empty message containing both "err_paused"
                    // and "MemoryCard unmount in process".
                    if (!(TextUtils.isEmpty(message) || message.indexOf("err_paused") == -1 || message.indexOf("MemoryCard unmount in process") == -1)) {
                        this.errorCode = "err_sdcard_unmounted";
                        return false;
                    }
                } else if ((exception instanceof ModelException) && ((ModelException) exception).getCode().equals("err_file_not_found_transcoded")) {
                    return false;
                }
                if (canContinue()) {
                    retry = true;
                }
            }
            return retry;
        }

        @Override
        public final void cancel() {
            // Set before taking the lock so the download loops, which read the flag without
            // locking, see the cancel right away.
            this.cancelled = true;
            synchronized (this.lock) {
                Object[] objArr = new Object[]{this.controller};
                if (this.controller != null) {
                    // After release the field is nulled, so later pause, resume and retry checks
                    // find no controller and do nothing with it.
                    this.controller.release();
                    this.controller = null;
                }
            }
        }

        @Override
        public final void pause() {
            // The lock keeps a pause from running between `cancel` releasing the controller and
            // nulling it.
            synchronized (this.lock) {
                Object[] objArr = new Object[]{this.controller};
                if (this.controller != null) {
                    this.controller.pause();
                }
            }
        }

        @Override
        public final void resume() {
            synchronized (this.lock) {
                Object[] objArr = new Object[]{this.controller};
                if (this.controller != null) {
                    // A resume restarts the controller through `start`.
                    this.controller.start();
                }
            }
        }
    }
}
