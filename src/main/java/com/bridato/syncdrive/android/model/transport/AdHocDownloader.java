package com.bridato.syncdrive.android.model.transport;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.bridato.syncdrive.android.model.Constants;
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
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.thumbnails.FileContentMapper;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.util.Log;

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

/**
 * Singleton transport that runs ad hoc downloads through a RequestsQueue and executes each ready
 * request as a DownloadCallable on a cached thread pool. Every running download is tracked in
 * runningRequests, which all cancel, pause, resume and state-change handling walk.
 */
@Singleton
public class AdHocDownloader extends PauseableTransport implements Constants, PauseableTransport.Callback, RequestsQueue$OnTaskListener<Path, AdHocDownloader$AdHocDownloadBundle>
{
    private final Log log;
    private final Context mContext;
    final TypeRecognizationUtils typeRecognizer;
    final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    final Provider<FileDownloadController> fileDownloadControllerProvider;
    final ThumbnailCacheManager.OnLoadResponseListener responseListener;
    final FileContentMapper fileContentMapper;
    final Provider<HashtableWrapper> hashtableWrapperProvider;

    /**
     * A cached pool adds threads as tasks arrive, so the number of parallel downloads is bounded
     * only by how many tasks the queue releases.
     */
    private final ExecutorService downloadExecutor = Executors
            .newCachedThreadPool(new DownloadThreadFactory());
    private final ArrayList<AdHocDownloader$RequestParams> runningRequests;
    /**
     * Lookups use the ModelRequest's own equality, so entries with equal ModelRequests count as
     * one.
     */
    final Set<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>> activeRequests = new HashSet<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>>();
    /**
     * Keeps insertion order, so the oldest added link is the one evicted.
     */
    final LinkedHashMap<String, String> linkCache = new LinkedHashMap<String, String>()
    {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest)
        {
            // The check runs after each insert and uses >=, so the map keeps at most max - 1
            // entries. For example, with a max of 3, adding a third link drops the eldest and
            // leaves 2.
            return size() >= THUMBNAIL_LINK_CACHE_MAX_SIZE;
        }
    };

    private final RequestsQueue<Path, AdHocDownloader$AdHocDownloadBundle> requestsQueue;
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
        // 2 * 60 * 1000 = 120000 ms, which is two minutes.
        requestsQueue.setTimeout(2 * 60 * 1000);
        requestsQueue.setListener(this);

        // Cancellations report back to the same queue that issued the request.
        requestDoneListener = requestsQueue;

        super.setAllowedNetworks(-1, 0);
        startListening();
        // Routes PauseableTransport callbacks to this instance.
        listener = this;
    }

    /**
     * Requests are ordered by timestamp and only run once the queue hands them to runRequest.
     */
    public final void download(Bundle params, AdHocDownloader$AdHocDownloaderCallback<Path> callback)
    {
        requestsQueue.addRequest(new RequestsQueue$ModelRequest(callback, new AdHocDownloader$AdHocDownloadBundle(params), RequestsQueue$RequestPriorityType.TIMESTAMP));
    }

    /**
     * Missing Bundle values fall back to Bundle defaults: 0 for size, and false for the booleans
     * read without an explicit default.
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
        // For pictures, the stored file name comes from the content token's hash, not from the
        // supplied name, and only a preview is fetched whatever "download_preview" says.
        if (query.getTypeOfItem().contains("PICTURE"))
        {
            String extension = Path.retrieveExtension(params.getString("name"));
            if (TextUtils.isEmpty(extension))
            {
                // A name without an extension still gets a usable file name.
                extension = "jpg";
            }

            query.setFileName(fileContentMapper.hashKey(params.getString("content_token")) + "." + extension);
            query.setOriginalLink(params.getBoolean("download_original", false));
            query.setOnlyPreview(true);
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // When the caller gives no expected size, the device's default display size is used.
            query.setScreenWidth(params.getInt("expected_image_width", display.getWidth()));
            query.setScreenHeight(params.getInt("expected_image_height", display.getHeight()));
        }
        query.setShareUid(params.getString("share_uid"));
        query.setPlaylistItemShareByMe(params.getBoolean("SharedByMe"));
        return query;
    }

    /**
     * Only the first match whose future actually cancels is removed and reported. If cancel fails
     * because the task already finished, the search continues and the method returns false.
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
                    final boolean result = params.future.cancel(true);
                    if (result)
                    {
                        Object[] logArgs = {params.future};
                        runningRequests.remove(i);

                        if (requestDoneListener != null)
                        {
                            // The state is set before the queue is notified, so the queue sees
                            // CANCELED when it handles the completion.
                            request.setRequestState(RequestsQueue$RequestState.CANCELED);
                            requestDoneListener.onRequestDone(request);
                        }
                        if (params.request.getParams().getBundle() != null)
                        {
                            // The flag is written into the shared Bundle so code holding that
                            // Bundle can see the cancellation.
                            params.request.getParams().getBundle().putBoolean("bundle_request_cancelled", true);
                        }
                        if (params.callable != null)
                        {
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
     * Builds a fresh request from the same callback and params. It matches a running one only if
     * ModelRequest equality treats such requests as equal.
     */
    public final boolean cancelDownload(Bundle params, AdHocDownloader$AdHocDownloaderCallback<Path> callback)
    {
        RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> request = new RequestsQueue$ModelRequest<>(callback, new AdHocDownloader$AdHocDownloadBundle(params), RequestsQueue$RequestPriorityType.TIMESTAMP);
        return cancelRequest(request);
    }

    @Override
    public final void runRequest(RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> request)
    {
        // The request is marked READY even when the executor is shut down and nothing is
        // submitted.
        request.setRequestState(RequestsQueue$RequestState.READY);
        if (!downloadExecutor.isShutdown())
        {
            synchronized (runningRequests)
            {
                final AdHocDownloader$3 callable = new AdHocDownloader$3(this, request);
                // The request, its future and its callable are stored together so that cancel,
                // pause and resume can reach the callable directly.
                runningRequests.add(new AdHocDownloader$RequestParams(request, this.downloadExecutor.submit(callable), callable));
            }
        }

        // drop finished or cancelled downloads
        synchronized (runningRequests)
        {
        for (int i = 0; i < runningRequests.size(); i++)
        {
            AdHocDownloader$RequestParams params = runningRequests.get(i);
            if (params != null)
            {
                Future<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>> future = params.future;
                if (future != null && (future.isDone() || future.isCancelled()))
                {
                    // Decrementing i after removal keeps the element that slides into slot i from
                    // being skipped.
                    runningRequests.remove(i--);
                }
            }
        }
        }
    }

    @Override
    public final boolean stopRequest(RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> r)
    {
        return cancelRequest(r);
    }

    /**
     * Drops tracking only. The future is not cancelled.
     */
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
     * Entries whose future cannot be cancelled, because they are already done, stay in the list.
     * Cancelled ones get the same notification, flag and callable cancel as cancelRequest.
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
                    // Stepping back keeps the next entry from being skipped after removal.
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

    @Override
    public final boolean pause(int flag)
    {
        Object[] logArgs = {flag};

        // Running downloads are touched only if the base transport accepted the pause. Only
        // requests marked "is_pausable" are paused, and the others keep running.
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

    @Override
    public final boolean resume(int flag)
    {
        Object[] logArgs = {flag};
        // Mirrors pause: only pausable, still-running downloads are resumed, and only after the
        // base transport resumed.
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
     * Only still-running downloads marked "is_pausable" hear the network state change. The cast
     * relies on download() accepting only AdHocDownloaderCallback instances.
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

    private static boolean isPausable(AdHocDownloader$RequestParams params) {
        // An absent flag means the download is not pausable.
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
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AdHocDownloader #" + count.getAndIncrement());
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }
}
