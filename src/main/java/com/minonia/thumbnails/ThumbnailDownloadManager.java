/*
 * Runs thumbnail downloads on a fixed pool of five threads, and keeps the live task count near
 * maxConcurrent by cancelling the lowest-priority task and parking its params in a bounded
 * backlog. download submits a task, records it in runningTasks, then calls
 * cancelLowestPriorityTask. Each task waits until no equal params are active and checks the bitmap
 * cache; on a miss it loads through the downloader and NetworkImageResourceLoader, resizes, caches
 * and notifies the request's listener. When a task ends with three or fewer tasks left, it
 * resubmits backlog entries in priority order. shutdown cancels every task and stops the executor.
 */
package com.minonia.thumbnails;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.minonia.containers.DescriptionItem;
import com.minonia.thumbnails.ThumbnailCacheManager.Downloader;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.CloudLoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.LoadRequest;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thumbnail download manager that queues up tasks and 
 * manages the requests made to retrieve thumbnails.
 * <P>
 * 
 * Enqueued thumbnail requests are represented by {@link ThumbnailDownloadParams} objects and
 * processed on an {@link ExecutorService} allocated in this class.
 */
class ThumbnailDownloadManager {
    
    /**
     * Five core and five maximum threads over an unbounded queue, so extra tasks wait in the queue
     * instead of being rejected; idle threads end after 60 seconds once core timeout is allowed.
     */
    final ExecutorService executor;
    final CleanerRunnable cleaner;
    final BitmapCache bitmapCache;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final Log log;
    /**
     * The live task count above which cancelLowestPriorityTask cancels one; read from the config's
     * cache count and refreshed by applyConfigLimits.
     */
    int maxConcurrent;
    ThumbnailCachingConfig cachingConfig;
    /**
     * Capacity of pendingParams, read from the config's pool capacity.
     */
    private int maxPending;
    final Downloader downloader;
    
    
    /**
     * Params being loaded now; also the monitor tasks wait on, so params equal by url and size
     * never load at the same time.
     */
    final Set<ThumbnailDownloadParams> activeParams = new HashSet<ThumbnailDownloadParams>();
    /**
     * Submitted tasks with their params; finished ones leave only through the sweeps in
     * cancelLowestPriorityTask and pruneFinishedTasks.
     */
    final ArrayList<ThumbnailDownloadManager.TaskAndParamWrapper> runningTasks = new ArrayList<ThumbnailDownloadManager.TaskAndParamWrapper>();
    /**
     * Backlog of params whose task was cancelled for low priority, resubmitted when a finishing
     * task sees few tasks left.
     */
    final ArrayList<ThumbnailDownloadParams> pendingParams =  new ArrayList<ThumbnailDownloadParams>();;
    
    /**
     * Construct a new thumbnail download manager with the given
     * parameters.
     * 
     * @param cache Used to fetch bitmaps from memory.
     * @param log Application logger.
     * @param config Thumbnail cache configuration.
     * @param downloader Download bridge implementation.
     */
    @SuppressLint("NewApi")
    public ThumbnailDownloadManager(
            final BitmapCache cache,
            final Log log,
            final ThumbnailCachingConfig config,
            final Downloader downloader) {
        this.bitmapCache = cache;
        this.log = log;
        this.executor = new ThreadPoolExecutor(5, 5,
                60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new DownloadThreadFactory()) {
                
                // Exceptions from the base hook are ignored, so they never stop a task from
                // starting.
                @Override
                protected void beforeExecute(final Thread thread, final Runnable runnable) {
                    try {
                        super.beforeExecute(thread, runnable);
                    } catch (Exception e) {
                    }
                }
        };  
            // Core thread timeout is only available from API level 9 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
            }
            this.cleaner = new CleanerRunnable(log);
            this.cachingConfig = config;
            // Both limits are read once here; later config changes reach them only through
            // applyConfigLimits.
            maxConcurrent  = this.cachingConfig.getCacheCount();
            maxPending = this.cachingConfig.getPoolCapacity();
            this.downloader = downloader;
    }
    
    
    /**
     * Sets the config's pool size, then re-reads both limits from the config; does nothing once
     * shutdown has cleared cachingConfig.
     */
    public final void applyConfigLimits(final int val) {
        if (cachingConfig != null) {
            cachingConfig.setPoolSize(val);
            maxConcurrent  = cachingConfig.getCacheCount();
            maxPending = cachingConfig.getPoolCapacity();
        }
    }
    
    /**
     * Shutdown the thumbnail download manager and release any resources.
     */
    public final void shutdown() {
        // Waking waiters after clearing lets any blocked task proceed, and the cancels below also
        // interrupt them.
        synchronized (activeParams) {
            activeParams.notifyAll();
            activeParams.clear();
        }
        
        synchronized (runningTasks) {
            for (TaskAndParamWrapper wrapper : runningTasks) {
                if (wrapper.future != null) {
                    wrapper.future.cancel(true);
                }
            }

            runningTasks.clear();
        }
        synchronized (pendingParams) {
            pendingParams.clear();
        }
        
        // Stops new submissions; download and the backlog refill both check isShutdown first.
        executor.shutdown();
        cachingConfig = null;
        // Runs the cleaner on the calling thread, not on the pool.
        cleaner.run();
    }
    
    
    /**
     * Submit a thumbnail download task to the download request queue.
     * 
     * @param params Thumbnail download and caching parameters.
     * 
     * @return Immediate bitmap result is null. Rely on the request's load response listener to notify client of new bitmaps.
     */
    public final Bitmap download(final ThumbnailDownloadParams params) {
        // After shutdown nothing is submitted, but the pruning still runs; the null return is
        // fixed, and results arrive through the request's listener.
        if (!executor.isShutdown()) {
            synchronized (runningTasks) {
                TaskAndParamWrapper wrapper = new TaskAndParamWrapper();
                wrapper.future = executor.submit(createLoadTask(params));
                wrapper.params = params;
                runningTasks.add(wrapper);
            }
        }
        // Called after the new task is in the list, so it counts toward maxConcurrent.
        cancelLowestPriorityTask();
        return null;
    }
    
    /**
     * Returns true only when a task was picked and its cancel succeeded.
     */
    private boolean cancelLowestPriorityTask() {
        TaskAndParamWrapper prune = null;
        
        synchronized (runningTasks) {
            // Drops finished tasks, stepping i back after each removal so the shifted next entry
            // is checked.
            for (int i = 0; i < runningTasks.size(); i++) {
                TaskAndParamWrapper wrapper = runningTasks.get(i); 
                if ((wrapper != null) && (wrapper.future != null) && (wrapper.future.isDone())) {
                    runningTasks.remove(i);
                    i--;
                }
            }
            
            runningTasks.trimToSize();
        }
        
        // Example: maxConcurrent 4 with five unfinished tasks means the task with the smallest
        // priority not picked before gets cancelled.
        if (runningTasks.size() > maxConcurrent) {
            
            synchronized (runningTasks) {
                long max = Long.MAX_VALUE;
                // The strict comparison keeps the first of several equal lowest priorities; pruned
                // entries are skipped, so each entry is picked at most once even when its cancel
                // fails.
                for (TaskAndParamWrapper wrapper : runningTasks) {
                    if ((max > wrapper.params.priority) && (!wrapper.pruned)) {
                        max = wrapper.params.priority;
                        prune = wrapper;
                    } 
                }
                
                if (prune != null) {
                    prune.pruned = true;
                }
            }
            
            
            if ((prune != null) && (prune.future != null) && (prune.params != null)) {
                // cancel(true) interrupts a running task, and one blocked waiting on activeParams
                // returns at once; cancel fails if the task already completed.
                boolean cancelled = prune.future.cancel(true);

                if (cancelled) {
                    synchronized (pendingParams) {
                        int index = -1;
                        // indexOf runs only when there is room. So with room, params are added if
                        // absent or replace an equal entry in place. When the backlog is full,
                        // index stays -1 and the lowest-priority entry is evicted, even if an
                        // equal entry is already queued.
                        if ((pendingParams.size() < maxPending) 
                                && ((index = pendingParams.indexOf(prune.params)) < 0)) {
                            pendingParams.add(prune.params);
                        } else {
                            if (index >= 0) {
                                // Keeps one entry per url and size, now holding the params just
                                // cancelled.
                                ThumbnailDownloadParams replaced = pendingParams.set(index, prune.params);
                                Object[] objarr_replace = { this.maxPending, pendingParams.size(), replaced.priority, prune.params.priority };
                            } else {
                                // The lowest-priority entry is evicted even when its priority is
                                // higher than the incoming one. With an empty backlog, for example
                                // maxPending 0, nothing is evicted and the params are dropped.
                                long lowest = Long.MAX_VALUE;
                                ThumbnailDownloadParams replacement = null;
                                for (ThumbnailDownloadParams param : pendingParams) {
                                    if (lowest > param.priority) {
                                        lowest = param.priority;
                                        replacement = param;
                                    }
                                }
                                
                                if (replacement != null) {
                                    pendingParams.remove(replacement);
                                    pendingParams.add(prune.params);
                                    
                                    Object[] objarr3 = { this.maxPending, pendingParams.size(), replacement.priority, prune.params.priority };
                                } else {
                                    // extract the "path=" query value of the url for logging
                                    String uriPath = null;
                                    // Example: a url containing path=a/b.jpg&size=2 yields
                                    // a/b.jpg; with no & after it or an empty value, uriPath stays
                                    // null.
                                    String url = prune.params.url;
                                    if (url != null) {
                                        int pathStart = url.indexOf("path=");
                                        if (pathStart >= 0) {
                                            int pathEnd = url.indexOf('&', pathStart);
                                            if (pathEnd > pathStart + 5) {
                                                uriPath = url.substring(pathStart + 5, pathEnd);
                                            }
                                        }
                                    }
                                    Object[] objarr_unchanged = { this.maxPending, pendingParams.size(), uriPath };
                                }
                            }
                        }
                    }
                    
                    Object[] objarr = { prune.future, cancelled };
                } else {
                    Object[] objarr_false = { prune.future, prune.future.isDone()};
                }
                
                return cancelled;
            }
        }
        return false;
    }
    
    /**
     * Removes finished tasks and returns how many remain; loadThumbnail compares that count
     * against 3 and maxConcurrent to decide on a refill.
     */
    final int pruneFinishedTasks() {
        synchronized (runningTasks) {
            for (int i = 0; i < runningTasks.size(); i++) {
                TaskAndParamWrapper wrapper = runningTasks.get(i); 
                if ((wrapper != null) && (wrapper.future != null) && (wrapper.future.isDone())) {
                    runningTasks.remove(i);
                    i--;
                }
            }
            
            runningTasks.trimToSize();
            
            Object[] objarr_trim = { runningTasks.size(), pendingParams.size() };
            
            return runningTasks.size();
        }
    }
    
    /**
     * Each call builds a fresh task whose width, height and resourceLoader belong to that task
     * alone, so sizing done for one download never mixes with another.
     */
    final Callable<ThumbnailDownloadParams> createLoadTask(final ThumbnailDownloadParams params) {
        
        return new Callable<ThumbnailDownloadParams>() {
            
            @Override
            public ThumbnailDownloadParams call() {
                return loadThumbnail();
            }

            NetworkImageResourceLoader resourceLoader;
            
            private int width;
            private int height;
            
            // Checking for equal params and registering them happen under one lock; an interrupt
            // while waiting abandons the download with no listener call.
            private ThumbnailDownloadParams loadThumbnail() {
                long start = System.currentTimeMillis();
                synchronized (activeParams) {
                    while (activeParams.contains(params)) {
                        try {
                            activeParams.wait();
                        } catch (InterruptedException e) {
                            
                            Object[] objarr4 = { e };
                            return params;
                        }
                    }
                    
                    activeParams.add(params);
                }
                boolean success = false;
                
                try {
                    CloudLoadRequest request = params.getRequest();
                    
                    if (request != null) {
                        
                        // An empty cache key ends the task with no callback, though finally still
                        // runs and may refill from the backlog.
                        String key = request.getCacheKey();
                        
                        if (TextUtils.isEmpty(key)) {
                            return params;
                        }
                        
                        Bitmap bitmap;
                        
                        // A cached bitmap that is present and not recycled goes to the listener
                        // without loading or resizing.
                        BitmapDrawable bitmapDrawable = bitmapCache.get(key, request.cacheType, 0f);
                        
                        if (bitmapDrawable == null) {
                            bitmap = null;
                        } else {
                            bitmap = bitmapDrawable.getBitmap();
                        }
                        
                        if ((bitmap == null) || (bitmap.isRecycled())) {
                            // An item request or a share-playlist request first fetches an item
                            // description and loads its thumbnail url; any other request loads
                            // params.url directly.
                            if (request.isItemRequest()) {
                                DescriptionItem thumb = downloader.getDescriptionItem(request);
                                bitmap = loadFromItem(thumb, request);
                            } else if (request.getExtra("share_playlist_key") != null) {
                                DescriptionItem thumb = downloader.getSharePlaylistItem(request);
                                bitmap = loadFromItem(thumb, request);
                            } else {
                                resourceLoader = new NetworkImageResourceLoader(cachingConfig, downloader, log, (BitmapRecyclar) bitmapCache);
                                
                                bitmap = resourceLoader.loadBitmap(params.url, params.width, params.height, params.sourceWidth, params.sourceHeight);
                                // The loaded image size is stored on the request before applySize,
                                // which derives this task's width and height from it.
                                request.imageWidth = resourceLoader.getWidth();
                                request.imageHeight = resourceLoader.getHeight();
                                applySize(request);
                            }
                            
                            //cache in memory
                            if ((request != null) && (bitmap != null)) {
                                // Scales to the size applySize chose; from KitKat on, the scaled
                                // result is also copied as an immutable bitmap.
                                if ((height != bitmap.getHeight()) || (width != bitmap.getWidth())) {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        bitmap = bitmap.copy(bitmap.getConfig(), false);
                                    }
                                } 
                                
                                if (bitmap != null) {
                                    Object[] objartr = { 
                                        bitmap.getWidth(), bitmap.getHeight(), bitmap.isMutable()
                                    };
                                    
                                    // The drawable returned by put is the one the listener
                                    // receives below.
                                    bitmapDrawable = bitmapCache.put(key, bitmap, request.getCachePolicy(), request.cacheType);
                                    
                                }
                            }
                            
                        }
                        
                        // A missing bitmap ends with success false and no callback.
                        if ((bitmap == null) || (request == null) || (request.getResponseListener() == null)) {
                            success = false;
                        } else {
                                ThumbnailCacheManager.OnLoadResponseListener listener = request.getResponseListener();
                                if (listener != null) {
                                    // onDrawableLoaded receives the listener's own processDrawable
                                    // result.
                                    listener.onDrawableLoaded(request, listener.processDrawable(bitmapDrawable, request));
                                    success = true;
                                } else {
                                    Object[] objarr = { listener };
                                    success = false;
                                }
                        }
                    }
                    
                } catch (Throwable e) {
                    // Any Throwable, errors included, is passed to the request's listener when
                    // there is one.
                    CloudLoadRequest request = params.getRequest();
                    if (params.getRequest() != null) {
                        ThumbnailCacheManager.OnLoadResponseListener listener = request.getResponseListener();
                        if (listener != null) {
                            listener.onLoadFailed(request, e);
                        }
                    }
                    
                    Object[] objarr2 = { params.url, e };
                    
                } finally {
                    // Runs on every exit, including the early returns, so tasks waiting on equal
                    // params are released.
                    synchronized (activeParams) {
                        activeParams.remove(params);
                        activeParams.notifyAll();
                    }
                    
                    // Refills only when three or fewer tasks remain. Example: maxConcurrent 6 and
                    // size 2 allow up to four backlog entries, highest priority first, stopping
                    // earlier if runningTasks reaches 6.
                    int size = pruneFinishedTasks();
                    if (size <= 3) {
                        //pull from backlog
                        if ((pendingParams.size() != 0) 
                                && (!executor.isShutdown())) {
                            Object[] objarr3 = {pendingParams.size()};
                            
                            synchronized (pendingParams) {
                            
                                // Sorts the backlog largest priority first, so index 0 is always
                                // the next to submit.
                                Collections.sort(pendingParams, new ThumbnailDownloadParamsComparator());
                                    
                                for (int i = 0; i < (maxConcurrent - size); i++) {
                                    if (pendingParams.size() <= 0) {
                                        break;
                                    }
                                    ThumbnailDownloadParams nextParams = pendingParams.get(0);
                                    TaskAndParamWrapper wrapper = new TaskAndParamWrapper();
                                    // A resubmitted task goes through the same wait, cache check
                                    // and refill, so a cache hit by then skips the download.
                                    wrapper.future = executor.submit(createLoadTask(nextParams));
                                    wrapper.params = nextParams;
                                    pendingParams.remove(0);
                                    
                                     
                                    synchronized (runningTasks) {
                                        runningTasks.add(wrapper);
                                        if (runningTasks.size() >= maxConcurrent) {
                                            break;
                                        }
                                    }
                                }
                                
                            }
                        }
                    }
                }
                // extract the "path=" query value of the url for logging
                String uriPath = null;
                // Same path= extraction as in cancelLowestPriorityTask.
                String url = params.url;
                if (url != null) {
                    int pathStart = url.indexOf("path=");
                    if (pathStart >= 0) {
                        int pathEnd = url.indexOf('&', pathStart);
                        if (pathEnd > pathStart + 5) {
                            uriPath = url.substring(pathStart + 5, pathEnd);
                        }
                    }
                }
                Object[] objarr = { 
                    uriPath,
                    System.currentTimeMillis() - start, 
                    success};
                 
                // The params are returned whatever the outcome, so the Future does not tell
                // success from failure.
                return params;
            }
            
            // A null item gives a null bitmap. Otherwise the item's thumbnail url is loaded at the
            // item's thumbnail size with unknown source size (-1). applySize runs before and after
            // the load, and the second run, from the loaded image size, decides width and height.
            private Bitmap loadFromItem(final DescriptionItem item, final CloudLoadRequest request) throws ThumbnailModelException {
                Bitmap bitmap;
                if (item == null) {
                    bitmap = null;
                } else {
                    request.setThumbnailSize(item.getThumbnailWidth(), item.getThumbnailHeight());
                    applySize(request);
                    
                    resourceLoader = new NetworkImageResourceLoader(cachingConfig, downloader, log, (BitmapRecyclar) bitmapCache);
                    bitmap = resourceLoader.loadBitmap(item.getThumbnailUrl(), 
                            item.getThumbnailWidth(), item.getThumbnailHeight(), -1, -1);
                    request.imageWidth = resourceLoader.getWidth();
                    request.imageHeight = resourceLoader.getHeight();
                    applySize(request);
                }
                return bitmap;
            }
            
            // A square target makes both sides the image's longer side, capped at the target:
            // 300x200 into 150x150 gives 150x150, and 100x80 gives 100x100. Otherwise the longer
            // side is capped and the other keeps the aspect ratio: 400x200 into 200x100 gives
            // 200x100, and 200x400 into 300x150 gives 75x150.
            private void applySize(final LoadRequest loadRequest) {
                int[] scalar;
                
                if (loadRequest.targetWidth == loadRequest.targetHeight) {
                    int value = (loadRequest.imageWidth >= loadRequest.imageHeight) ? loadRequest.imageWidth : loadRequest.imageHeight;
                    
                    if (value > loadRequest.targetWidth) {
                       value = loadRequest.targetWidth;
                    }
                    
                    scalar = new int[2];
                    
                    scalar[0] = value;
                    
                    scalar[1] = value;
                    
                    
                } else {
                    
                    scalar = new int[2];
                    
                    scalar[0] = loadRequest.imageWidth;
                    
                    scalar[1] = loadRequest.imageHeight;
                    
                    if (loadRequest.imageWidth >= loadRequest.imageHeight) {
                        if (loadRequest.imageWidth > loadRequest.targetWidth) {
                            scalar[0] = loadRequest.targetWidth;
                            scalar[1] = (int)(scalar[0] * ((double)loadRequest.imageHeight/ loadRequest.imageWidth));
                        }
                    } else {
                        if (loadRequest.imageHeight > loadRequest.targetHeight) {
                            scalar[1] = loadRequest.targetHeight;
                            scalar[0] = (int)(scalar[1] * ((double)loadRequest.imageWidth/ loadRequest.imageHeight));
                        }
                    }
                }
                
                Object[] objarr = { loadRequest.imageWidth, 
                        loadRequest.imageHeight, 
                        loadRequest.targetWidth,
                        loadRequest.targetHeight,
                        scalar[0],
                        scalar[1]
                };
                
                // These sizes drive the rescale before the bitmap is cached.
                width = scalar[0];
                height = scalar[1];
            }
        };
    }
    
    
    
    /** One thumbnail download: what to load, at which size, and its priority (newer is higher). */
    static final class ThumbnailDownloadParams {
        final String url;
        final String contentId;
        final String contentType;
        final int width;
        final int height;
        /**
         * cancelLowestPriorityTask cancels the smallest value first, and the backlog is
         * resubmitted largest first.
         */
        final long priority;
        /**
         * -1 means the source size is unknown; the value is passed on to loadBitmap.
         */
        int sourceWidth = -1;
        int sourceHeight = -1;
        private CloudLoadRequest request;

        ThumbnailDownloadParams(String url, String contentId, String contentType, int width, int height, long priority) {
            this.url = url;
            this.contentId = contentId;
            this.contentType = contentType;
            this.width = width;
            this.height = height;
            this.priority = priority;
        }

        void setRequest(CloudLoadRequest request) {
            this.request = request;
        }

        CloudLoadRequest getRequest() {
            return request;
        }

        /** Downloads of the same url at the same size are the same download. */
        @Override
        public boolean equals(Object o) {
            // contentId, contentType, priority and the request are ignored, so a newer request for
            // the same url and size waits on, or replaces, an older one.
            return o instanceof ThumbnailDownloadParams && TextUtils.equals(url, ((ThumbnailDownloadParams) o).url)
                    && width == ((ThumbnailDownloadParams) o).width && height == ((ThumbnailDownloadParams) o).height;
        }

        @Override
        public int hashCode() {
            // Combines the same three fields as equals, so equal params hash alike.
            return ((url == null ? 0 : url.hashCode()) * 31 + width) * 31 + height;
        }
    }

    /** A submitted download and its params; pruned once it was picked for cancelling. */
    static final class TaskAndParamWrapper {
        Future<ThumbnailDownloadParams> future;
        ThumbnailDownloadParams params;
        /**
         * Set before cancel is tried, so a wrapper is chosen for cancelling at most once.
         */
        boolean pruned;
    }

    /** Highest priority (newest request) first. */
    static final class ThumbnailDownloadParamsComparator implements Comparator<ThumbnailDownloadParams> {
        @Override
        public int compare(ThumbnailDownloadParams a, ThumbnailDownloadParams b) {
            // Returns 1 when a has the lower priority, placing it after b, which sorts in
            // descending order; comparing instead of subtracting keeps large long values from
            // overflowing.
            return a.priority < b.priority ? 1 : (a.priority == b.priority ? 0 : -1);
        }
    }
}
