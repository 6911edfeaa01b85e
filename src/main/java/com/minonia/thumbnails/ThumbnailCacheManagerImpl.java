/*
 * Loads thumbnails on a five-thread pool and serves them from a bitmap cache. A caller builds a
 * request, submits it, and gets the answer through a weakly held listener. A request is a local
 * file or content uri, a cloud download, a clone of a device thumbnail, or a key/value index
 * operation. Each submitted task is recorded in requestParams with its Future, so it can be found
 * by cache key, cancelled or trimmed to the pending limit. Tasks for equal requests (same mode and
 * cache key) take turns through the shared loading set, waiting on its monitor. An optional swap
 * thread swaps out the keys queued by swapFiles, and shutdown stops it, cancels tasks and closes
 * the static key mapper that request constructors need.
 */
package com.minonia.thumbnails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.containers.builders.ThumbnailLinkBuilder;
import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Асинхронный кэш изображений с параметрическими запросами и слушателями
 */
public class ThumbnailCacheManagerImpl implements ThumbnailCacheManager {
    /**
     * Starting value for both the pending-request limit (maxRequests) and the capacity of the pool
     * of reused cloud requests; setMaxPendingRequests and setCacheCount replace them later.
     */
    private static final int THUMBNAILS_CACHE_COUNT = 42;

    /**
     * Pool of reusable decode buffers; acquireBuffer takes one and each caller hands it back with
     * release after its decode.
     */
    final ObjectPoolFactory<byte[]> bufferPool;

    /**
     * True only when the device properties enable swapping and the real cache is used; when false
     * there is no swap thread, and loadDrawable cancels an earlier pending task for the same key
     * before submitting a new one.
     */
    private final boolean swapEnabled;
    /**
     * Background thread that swaps out the keys queued in swapStack; null when swapping is off,
     * which makes swapFiles and clearSwapQueue return -1.
     */
    private final ThumbnailSwapThread swapThread;
    /**
     * Сет запрошенных урлов, необходимых для исключения повторных запросов
     */
    final Set<LoadRequest> loading = new HashSet<LoadRequest>();
    /**
     * Последние свопнутые файлы
     */
    final Stack<String> swapStack = new Stack<String>();
    /**
     * Set by shutdown; the swap thread checks it on every pass and before waiting, and leaves its
     * loop once it is true.
     */
    boolean stopped = false;

    /**
     * Number of images the cache is sized for, zero until setCacheCount is called; swapFiles keeps
     * at most this many queued keys.
     */
    private int cacheCount;
    /**
     * One entry per submitted task, oldest first, holding the Future and the cache key;
     * trimPendingRequests drops finished entries and cancels the oldest when the list grows past
     * maxRequests.
     */
    private final ArrayList<RequestParams> requestParams = new ArrayList<RequestParams>();
    /**
     * Five worker threads with an unbounded queue, so a submission never blocks and is never
     * rejected until shutdown.
     */
    private final ExecutorService executor;
    /**
     * Максимальное количество накопленных запросов
     */
    private int maxRequests;

    /**
     * Either the real memory/disk cache or a dummy one, chosen once in the constructor by
     * useDummy.
     */
    final BitmapCache bitmapCache;

    final Resources resources;
    final Log log;
    /**
     * Consulted before a cloud download; a download uri it reports as blocked fails at once
     * without any network access.
     */
    final ThumbnailRetryHash retryHash;
    /**
     * Not final because shutdown shuts it down and sets it to null.
     */
    ThumbnailDownloadManager downloadManager;

    /**
     * Decodes device thumbnails, from a content uri (with media id and orientation) or from a file
     * path.
     */
    final LocalThumbnailsFactory localFactory;
    /**
     * Key/value index used by VALUE requests; taken from the real cache, or a dummy when useDummy
     * is set.
     */
    final FileIndexer indexer;
    private final ThumbnailConfigHelper configHelper;
    /**
     * Множитель памяти, выделяемый для кэширования
     */
    private final float memoryScale;

    /**
     * Becomes true in shutdown before clearCache runs, and is passed to the bitmap cache's clear,
     * so that clear can tell a shutdown from an ordinary clear.
     */
    private boolean pendingClear = false;

    /**
     * Static and shared: the last constructed manager sets it, and every request constructor maps
     * its url through it, so creating a request before any manager exists throws
     * NullPointerException.
     */
    static FileContentMapper keyMapper;
    /**
     * Directory prefix for clone previews; also static, and read by the ValueLoadRequest
     * constructor to decide whether an image value is a preview path.
     */
    static String previewPath;
    final PictureHelper pictureHelper;

    /**
     * Preview size from ThumbnailCachingConfig.getThumbnailSize, element 0 as width and element 1
     * as height; cloneThumbnail decodes and scales previews to it.
     */
    final int thumbWidth;
    final int thumbHeight;

    private final boolean useDummy;
    final NetworkStatusProvider networkProvider;

    /**
     * Order matters here: the bitmap cache is built before the indexer, which is taken from it,
     * and before the download manager, which is given it. keyMapper and previewPath go into static
     * fields that later request constructors read.
     */
    @SuppressLint("NewApi")
    public ThumbnailCacheManagerImpl(Context context, Resources resources, Log log, LocalThumbnailsFactory localFactory, DeviceProperties configuration,
                                     ThumbnailCacheManager.Downloader downloader, NetworkStatusProvider networkProvider, ThumbnailCachingConfig thumbnailConfiguration,
                                     DataStorage dataStorage, PictureHelper pictureHelper, FileContentMapper keyMapper, ThumbnailRetryHash thumbRetryHash,
                                     ThumbnailConfigHelper configHelper, boolean useDummy) {
        this.log = log;
        this.localFactory = localFactory;
        this.networkProvider = networkProvider;

        this.configHelper = configHelper;
        maxRequests = THUMBNAILS_CACHE_COUNT;
        // Five core and five maximum threads with a 60-second keep-alive; with an unbounded
        // LinkedBlockingQueue the pool never grows beyond the core threads.
        executor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ImageThreadFactory());
        // From GINGERBREAD on, idle core threads also time out after 60 seconds, so an idle
        // manager holds no threads; older versions keep all five alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        this.resources = resources;

        int memoryThreshold = thumbnailConfiguration.getMemoryThreshold();
        this.useDummy = useDummy;
        // Without useDummy the basic cache gets the memory threshold and the cache and index
        // directories from the data storage.
        bitmapCache = (this.useDummy) ? new DummyBitmapCache() : new BasicBitmapCache(resources, configuration, memoryThreshold, log,
                new File(dataStorage.getCacheDirPath()), new File(dataStorage.getIndexDirPath()),
                dataStorage);
        // The cast holds because with useDummy false the line above always built a
        // BasicBitmapCache.
        indexer = (this.useDummy) ? new DummyFileIndexer() : ((BasicBitmapCache) bitmapCache).getFileIndexer();
        this.retryHash = thumbRetryHash;

        downloadManager = new ThumbnailDownloadManager(bitmapCache, this.log, thumbnailConfiguration, downloader);
        ThumbnailCacheManagerImpl.keyMapper = keyMapper;

        memoryScale = configuration.getMemoryScale();
        // cloneThumbnail appends targetKey and an extension directly to this path, so it is used
        // as a plain string prefix.
        previewPath = dataStorage.getPath("ThumbnailCacheManagerImpl", this.configHelper.getCacheDirectory());
        this.pictureHelper = pictureHelper;
        int[] size = ThumbnailCachingConfig.getThumbnailSize(context);
        thumbWidth = size[0];
        thumbHeight = size[1];
        // The pool capacity is set to six; acquireBuffer allocates a new 16 KB buffer whenever the
        // pool has none to give.
        bufferPool = new ObjectPoolFactory<byte[]>("BmpTemp");
        bufferPool.setCapacity(6);
        // A dummy cache disables swapping even when the device properties allow it.
        swapEnabled = configuration.isSwapEnabled() && !this.useDummy;
        if (swapEnabled) {
            swapThread = new ThumbnailSwapThread(this);
            // Priority Thread.MIN_PRIORITY + 1, that is 2, below the default of 5 used by ordinary
            // threads.
            swapThread.setPriority(Thread.MIN_PRIORITY + 1);
            swapThread.setName("TST");
            swapThread.start();
        } else {
            swapThread = null;
        }
    }

    /**
     * Submits the load without checking the memory cache or looking for an equal pending task.
     * After shutdown nothing is submitted, but the list is still trimmed.
     */
    @Override
    public final void loadAsync(ThumbnailCacheManager.LoadRequest loadRequest) {
        LoadRequest request = (LoadRequest) loadRequest;
        // A null or empty url is rejected before anything is recorded; a null request fails with
        // NullPointerException on this line.
        if (request.url == null || TextUtils.isEmpty(request.url))
            throw new IllegalArgumentException("null or empty request");

        // The submission time stamps the request; loadLocal passes it to the cache with the bitmap
        // and to the download parameters.
        request.requestTime = System.currentTimeMillis();
        if (!executor.isShutdown())
            requestParams.add(new RequestParams(this, request.cacheKey, executor.submit(createLoadTask(request))));
        // Called after every submission, so the list stays within maxRequests entries as long as
        // that limit is not lowered.
        trimPendingRequests();
    }

    /**
     * Same steps as loadAsync: no cache check and no search for an equal pending task.
     */
    @Override
    public final void enqueue(ThumbnailCacheManager.LoadRequest loadRequest) {
        LoadRequest request = (LoadRequest) loadRequest;
        if (request.url == null || TextUtils.isEmpty(request.url))
            throw new IllegalArgumentException("null or empty request");

        request.requestTime = System.currentTimeMillis();
        if (!executor.isShutdown())
            requestParams.add(new RequestParams(this, request.cacheKey, executor.submit(createLoadTask(request))));
        trimPendingRequests();
    }

    /**
     * Returns the cached drawable synchronously when it is usable, otherwise schedules a load and
     * returns null, the answer then arriving through the listener. On the hit path a cloud request
     * is handed back to the pool and reset, so the caller must not use it after a non-null return.
     */
    @Override
    public final Drawable loadDrawable(ThumbnailCacheManager.LoadRequest loadRequest) {
        Drawable drawable;
        LoadRequest request = (LoadRequest) loadRequest;

        if (request == null || request.url == null || TextUtils.isEmpty(request.url))
            throw new IllegalArgumentException("null or empty request");

        // A forced refresh (checkMemoryCache false) or a cache miss goes straight to scheduling.
        // With skipIfPending set, a request whose cache key already has an entry in requestParams
        // is not submitted again.
        if (!request.checkMemoryCache || !this.bitmapCache.contains(request.cacheKey)) {
            if (!(request.skipIfPending) || !hasPendingRequest(request)) {
                // Without swapping, the newest earlier task for the same key is cancelled before
                // the new one is submitted; with swapping on, earlier tasks keep running.
                if (!swapEnabled) {
                    cancelPendingRequest(request); // отменяем запрос, если он в процессе
                }
                request.requestTime = System.currentTimeMillis();
                if (!executor.isShutdown())
                    requestParams.add(new RequestParams(this, request.cacheKey, executor.submit(createLoadTask(request))));
                trimPendingRequests();
            }
            return null;
        }
        // The cache can hold the key yet return a drawable whose bitmap is null or recycled; that
        // case is handled like a miss below.
        drawable = this.bitmapCache.getDrawable(request.cacheKey);

        Bitmap temp = null;
        if (null != drawable)
            temp = ((BitmapDrawable) drawable).getBitmap();
        if ((null == temp) || (temp.isRecycled())) {
            if (!(request.skipIfPending) || !hasPendingRequest(request)) {
                if (!swapEnabled) {
                    cancelPendingRequest(request); // отменяем запрос, если он в процессе
                }
                request.requestTime = System.currentTimeMillis();
                if (!executor.isShutdown())
                    requestParams.add(new RequestParams(this, request.cacheKey, executor.submit(createLoadTask(request))));
                trimPendingRequests();
            }
            return null;
        }

        // Whatever the listener's processDrawable returns becomes the return value in place of the
        // cached drawable.
        OnLoadResponseListener loadListener = request.getListener();
        if (null != loadListener) {
            drawable = loadListener.processDrawable(drawable, request);
        }
        // The hit is answered synchronously and no task was submitted for it, so the cloud request
        // goes back to the pool here.
        if (request instanceof CloudLoadRequest)
            CloudLoadRequest.finish((CloudLoadRequest) request);
        return drawable;
    }

    /**
     * Stops the manager for good: the swap thread is woken so it sees stopped, caches are cleared,
     * each recorded task is cancelled with interruption, and the executor, download manager and
     * static key mapper are closed. A task blocked waiting for an equal request is interrupted and
     * returns without loading.
     */
    @Override
    public final void shutdown(boolean removeDirty) {
        stopped = true;
        if (swapThread != null)
            synchronized (swapStack) {
                swapStack.notifyAll();
            }

        // Set before clearCache so the bitmap cache's clear sees the shutdown.
        pendingClear = true;

        clearCache(removeDirty);

        // Exceptions from cancel are swallowed so the rest of shutdown still runs.
        try {
            for (RequestParams param : requestParams) {
                if (param != null && param.future != null)
                    param.future.cancel(true);
            }
        } catch (Exception e) {
        }
        requestParams.clear();
        if (null != executor)
            executor.shutdown();
        if (null != downloadManager) {
            downloadManager.shutdown();
            downloadManager = null;
        }
        // keyMapper is static, so this closes the mapper that every request constructor in the
        // process uses.
        if (null != keyMapper) {
            keyMapper.close();
        }
    }

    /**
     * Frees the spare decode buffers and asks the picture helper to release its resources; later
     * decodes get buffers again through acquireBuffer.
     */
    @Override
    public final void releaseBuffers() {
        if (null != bufferPool)
            bufferPool.clear(log);
        if (null != pictureHelper) {
            pictureHelper.release();
        }
    }


    /**
     * Waking every task blocked on loading and then emptying the set lets each waiter proceed,
     * since its while check no longer finds an equal request. The bitmap cache is cleared
     * afterwards, outside the lock.
     */
    @Override
    public final void clearCache(boolean removeDirty) {
        synchronized (loading) {
            loading.notifyAll();
            loading.clear();
        }
        bitmapCache.clear(removeDirty, pendingClear);
    }

    /**
     * Linear scan for any entry with the same cache key, whether its task is queued, running, or
     * finished but not yet trimmed. Unlike the loading set, the mode is not compared, so requests
     * of different modes sharing a key count as pending for each other.
     */
    private boolean hasPendingRequest(LoadRequest request) {
        RequestParams params;
        boolean result = false;
        for (int i = 0; i < requestParams.size(); i++) {
            params = requestParams.get(i);
            if (params != null && TextUtils.equals(params.cacheKey, request.getCacheKey())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Walks from the newest entry backwards and removes and cancels only the first match, without
     * interrupting a task already running; older entries with the same key stay.
     */
    private void cancelPendingRequest(LoadRequest request) {
        RequestParams params;
        String requestKey = request.getCacheKey();
        for (int i = requestParams.size() - 1; i >= 0; i--) {
            params = requestParams.get(i);
            if (TextUtils.equals(params.cacheKey, requestKey)) {
                params = requestParams.remove(i);
                if (params != null) {
                    params.future.cancel(false);
                    return;
                }
            }
        }
    }

    /**
     * Two passes: finished or cancelled entries are dropped, then, if the list is still longer
     * than maxRequests, the oldest entry is removed and cancelled with interruption. Only one
     * entry is cancelled per call; with maxRequests 42 and 43 live entries, entry 0 goes and 42
     * remain. Returns whether that cancel succeeded.
     */
    private boolean trimPendingRequests() {
        RequestParams params;
        Future<LoadRequest> request;
        boolean canceled;
        boolean result = false;

        for (int i = 0; i < requestParams.size(); i++) {
            params = requestParams.get(i);
            if (params != null) {
                request = params.future;
                if (request != null && (request.isDone() || request.isCancelled())) {
                    requestParams.remove(i);
                    // Steps back so the entry that moved into slot i is checked too.
                    i--;
                }
            }
        }
        if (requestParams.size() > maxRequests) {
            params = requestParams.remove(0);
            if (params != null) {
                request = params.future;
                if (request != null) {
                    // Interruption wakes the task if it is blocked in loading.wait, and it then
                    // returns without loading.
                    canceled = request.cancel(true);
                    if (canceled)
                        result = true;
                }
            }
        }
        return result;
    }

    /**
     * Получает буфер
     */
    byte[] acquireBuffer() {
        // Takes a spare buffer under the pool's lock, or allocates a fresh 16 KB one when the pool
        // is empty; the caller hands it back with bufferPool.release once its decode is done.
        synchronized (bufferPool) {
            byte[] localTemp = this.bufferPool.acquire(log);
            if (null == localTemp) {
                localTemp = new byte[16 * 1024];
            }
            return localTemp;
        }
    }

    /**
     * Compares identity, not equals: true only when this very object is in loading, not merely an
     * equal request of another task. It is called while the loading lock is held.
     */
    private boolean isLoadingInstance(LoadRequest request) {
        for (LoadRequest r : loading) {
            if (r == request)
                return true;
        }
        return false;
    }

    /**
     * The cache key feeds hashCode and equals, so changing it while the request sits in the
     * HashSet would leave it unfindable; the request is removed first, re-keyed from its current
     * url, and added back only if it was there.
     */
    private void rekey(LoadRequest request) {
        synchronized (loading) {
            boolean held = loading.remove(request);
            request.cacheKey = keyMapper.map(request.url);
            if (held)
                loading.add(request);
        }
    }

    /**
     * Builds the task the executor runs for one request. It first claims the request in loading,
     * waiting while an equal request (same mode and cache key) is loading, then dispatches on the
     * mode, and finally releases the claim and wakes the waiters.
     */
    private Callable<LoadRequest> createLoadTask(final LoadRequest request) {
        return new Callable<LoadRequest>() {

            @Override
            public LoadRequest call() throws Exception {
                synchronized (loading) {
                    // A loop rather than a single wait: notifyAll wakes every waiter, and another
                    // equal request may claim the slot first.
                    while (loading.contains(request)) {
                        try {
                            loading.wait();
                        } catch (InterruptedException e) {
                            // Interrupted while waiting, for example by a cancel from shutdown or
                            // trimming: the task gives up. A cloud request whose own instance is
                            // not held in loading goes back to the pool.
                            if (request instanceof CloudLoadRequest && !isLoadingInstance(request)) {
                                CloudLoadRequest.finish((CloudLoadRequest) request);
                            }
                            return request;
                        }
                    }
                    // Claimed while the lock is still held, so no equal request can start between
                    // the check and the add.
                    loading.add(request);
                }

                try {
                    ThumbnailRequestMode mode = request.getMode();
                    ThumbnailCacheManagerImpl.LoadRequest result = null;

                    // Both gallery modes use loadLocal; it returns non-null only on the cloud
                    // path, after releasing its claim itself.
                    if ((mode == ThumbnailRequestMode.CLOUD_GALLERY) ||
                        (mode == ThumbnailRequestMode.LOCAL_GALLERY)) {
                        result = loadLocal();
                        if (null != result)
                            return result;
                    } else if (mode == ThumbnailRequestMode.VALUE) {
                        // The cache key from construction, that is the mapped url with the type's
                        // prefix; SAVE, a non-image GET and DELETE use it as is.
                        String key = request.cacheKey;
                        ValueLoadRequest temp = (ValueLoadRequest) request;
                        String imagePath = null;
                        // SAVE stores the value and reports it straight back as the loaded value.
                        if (temp.requestMode == ValueLoadRequest.ValueRequestMode.SAVE) {
                            String value = ((ValueLoadRequest) request).value;
                            indexer.put(key, value);
                            imagePath = value;
                        } else if (temp.requestMode == ValueLoadRequest.ValueRequestMode.GET
                                || temp.requestMode == ValueLoadRequest.ValueRequestMode.IGNORE) {
                            // Images have two indexes, preview paths and local paths, told apart
                            // by prefix; url is rebuilt with the chosen prefix and re-keyed before
                            // each lookup.
                            if (temp.valueType == ValueLoadRequest.ValueType.IMAGE) {
                                if (temp.checkType == ValueLoadRequest.ImageValueCheckType.PREVIEW_PATH_ONLY) {
                                    temp.prefix = ValueLoadRequest.VALUE_IMAGE_PREVIEW_INDEX_PREFIX;
                                    temp.url = temp.prefix + temp.key;
                                    rekey(temp);
                                    imagePath = indexer.get(temp.cacheKey);
                                } else if (temp.checkType == ValueLoadRequest.ImageValueCheckType.LOCAL_PATH_ONLY) {
                                    temp.prefix = ValueLoadRequest.VALUE_IMAGE_INDEX_PREFIX;
                                    temp.url = temp.prefix + temp.key;
                                    rekey(temp);
                                    imagePath = indexer.get(temp.cacheKey);
                                } else {
                                    // PREVIEW_THEN_LOCAL: the preview index wins only when it
                                    // names a file that exists; otherwise the request is re-keyed
                                    // again and the local-path index is read.
                                    temp.prefix = ValueLoadRequest.VALUE_IMAGE_PREVIEW_INDEX_PREFIX;
                                    temp.url = temp.prefix + temp.key;
                                    rekey(temp);
                                    imagePath = indexer.get(temp.cacheKey);
                                    if ((null != imagePath) && (new File(imagePath).exists())) {

                                    } else {
                                        temp.prefix = ValueLoadRequest.VALUE_IMAGE_INDEX_PREFIX;
                                        temp.url = temp.prefix + temp.key;
                                        rekey(temp);
                                        imagePath = indexer.get(temp.cacheKey);
                                    }
                                }
                            } else {
                                // Other value types have one prefix, fixed in the constructor, so
                                // the original key is read.
                                imagePath = indexer.get(key);
                            }
                        } else {
                            // DELETE: the entry is removed and imagePath stays null, so the
                            // listener below receives onLoadFailed for a delete.
                            imagePath = null;
                            indexer.remove(key);
                        }
                        // Any non-null path counts as success; a GET whose entry is missing
                        // reports onLoadFailed.
                        if (null != imagePath && request.getListener() != null) {
                            request.getListener().onValueLoaded(request, imagePath);
                        } else if (request.getListener() != null) {
                            request.getListener().onLoadFailed(request, new ThumbnailModelException("operation failed"));
                        }
                    } else if (mode == ThumbnailRequestMode.CLONE) {
                        // cloneThumbnail answers the listener itself.
                        cloneThumbnail();
                    }
                    return request;
                } catch (Throwable e) {
                    OnLoadResponseListener listener = request.getListener();
                    if (listener != null) {
                        request.failed = true;
                        listener.onLoadFailed(request, e);
                    }
                } finally {
                    // Runs on every exit from the try, but not for the early return while waiting,
                    // which never claimed the slot. removeFromLoading hands a failed cloud request
                    // back to the pool, and notifyAll then lets the next equal request proceed.
                    synchronized (loading) {
                        loading.remove(request);
                        removeFromLoading();
                        loading.notifyAll();
                    }
                }
                return request;
            }

            /**
             * Клонирование миниатюры мобильного устройства
             * @throws IOException
             * @throws ClassNotFoundException
             * @throws IllegalAccessException
             * @throws NoSuchFieldException
             * @throws NoSuchMethodException
             */
            protected LoadRequest cloneThumbnail() throws IOException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException {
                // The source thumbnail comes from the cache under the source url's key, else it is
                // decoded from the tag; when the tag is not a ThumbnailRequestTag nothing is
                // decoded and the listener gets onLoadFailed.
                String key = request.cacheKey;

                BitmapDrawable cachedDrawable = bitmapCache.lookup(key, request.storeOnDisk, request.sizeHint);
                Bitmap bitmap = (null != cachedDrawable) ? cachedDrawable.getBitmap() : null;

                CloneLoadRequest temp = (CloneLoadRequest) request;
                ThumbnailRequestTag tag = (request.tag instanceof ThumbnailRequestTag) ?
                        (ThumbnailRequestTag) request.tag :
                        null;

                if ((null == bitmap) || (bitmap.isRecycled())) {

                    if (null != tag) {
                        if (tag.isContentUri) {
                            final byte[] buffer = acquireBuffer();
                            bitmap = localFactory.getThumbnail(Uri.parse(tag.uri), tag.mediaId, true, tag.orientation, buffer);
                            bufferPool.release(buffer);
                        } else {
                            bitmap = localFactory.decodeFile(tag.uri.toString());
                        }
                    }
                }
                // A preview file is written only for a content uri with a non-empty mime type, and
                // only if no file exists yet for that target key and extension.
                if (null != tag) {
                    if (tag.isContentUri) {
                        if (!TextUtils.isEmpty(temp.mimeType)) {
                            // getExtension takes the text after the last dot, so a mime type such
                            // as image/jpeg, which has no dot, gives an empty string and the file
                            // gets the default jpg.
                            final String ext = ThumbnailCacheManagerImpl.getExtension(temp.mimeType);
                            final String extension = (TextUtils.isEmpty(ext)) ? "jpg" : ext;
                            final String targetFileName = previewPath + temp.targetKey + "." + extension;
                            if ((new File(targetFileName).exists())) {
                                // the preview has already been created
                            } else {
                                byte[] buffer = acquireBuffer();
                                // Only the source dimensions are read here, so a small image is
                                // skipped without a full decode.
                                int[] initialSize = pictureHelper.getImageSize(tag.localPath, buffer);
                                bufferPool.release(buffer);
                                // A source smaller than the preview in both dimensions, in either
                                // orientation, gets no preview. With a 320x240 preview, 300x200 is
                                // skipped by the first test and 200x300 by the second, while
                                // 400x200 is kept because 400 is not below 320.
                                if (((initialSize[0] < thumbWidth) && (initialSize[1] < thumbHeight)) ||
                                    ((initialSize[0] < thumbHeight) && (initialSize[1] < thumbWidth))) {
                                    // the source image is smaller than the preview size
                                } else {
                                    // Decoded toward the preview size; the result can still differ
                                    // from it, which the scaling below handles.
                                    Bitmap previewBitmap = pictureHelper.decodeBitmap(tag.localPath, thumbWidth, thumbHeight, false, false);
                                    if (null != previewBitmap) {
                                        if ((previewBitmap.getWidth() != thumbWidth) || (previewBitmap.getHeight() != thumbHeight)) {
                                            int previewWidth = thumbWidth;
                                            int previewHeight = thumbHeight;
                                            int maxPreviewSize = (previewWidth > previewHeight) ? previewWidth : previewHeight;
                                            int minPreviewSize = (previewWidth > previewHeight) ? previewHeight : previewWidth;
                                            int maxBitmapSize = (previewBitmap.getWidth() > previewBitmap.getHeight()) ? previewBitmap.getWidth() : previewBitmap.getHeight();
                                            int minBitmapSize = (previewBitmap.getWidth() > previewBitmap.getHeight()) ? previewBitmap.getHeight() : previewBitmap.getWidth();
                                            // k1 fits the long sides and k2 the short sides; the
                                            // larger factor is tried first, and if it would make
                                            // either side more than 2.2 times the preview side,
                                            // the smaller one is used. With a 320x240 preview and
                                            // a 640x200 bitmap, k1 is 0.5 and k2 is 1.2; 1.2 gives
                                            // width 768, over 704, so k3 becomes 0.5 and the
                                            // result is 320x100.
                                            float k1 = maxPreviewSize / (float) maxBitmapSize;
                                            float k2 = minPreviewSize / (float) minBitmapSize;
                                            float k3 = Math.max(k1, k2);
                                            if (previewBitmap.getWidth() * k3 > previewWidth * 2.2f || previewBitmap.getHeight() * k3 > previewHeight * 2.2f)
                                                k3 = Math.min(k1, k2);

                                            // create a matrix for the manipulation
                                            android.graphics.Matrix matrix = new android.graphics.Matrix();
                                            // resize the bit map
                                            matrix.postScale(k3, k3);
                                            // recreate the new Bitmap
                                            previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
                                        }
                                        // The stream is closed on every path and a close error is
                                        // ignored; a compress that returns false leaves result
                                        // false and skips the EXIF step and previewFile.
                                        FileOutputStream fos = null;
                                        boolean result;
                                        try {
                                            fos = new FileOutputStream(targetFileName);
                                            // Always JPEG at quality 90, whatever extension the
                                            // file name took from the mime type.
                                            result = previewBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                        } finally {
                                            try {
                                                if (null != fos) {
                                                    fos.close();
                                                }
                                            } catch (IOException e) {

                                            }
                                        }

                                        // The orientation is written into the new file only after
                                        // a successful compress.
                                        if (result) {
                                            ExifInterface exifFrom;
                                            exifFrom = new ExifInterface(targetFileName);
                                            int orientationFrom = 0;
                                            // A missing or non-numeric orientation falls back to
                                            // 0, which writes EXIF orientation 1.
                                            try {
                                                orientationFrom = Integer.parseInt(tag.orientation);
                                            } catch (Exception e) {
                                            }
                                            // Degrees map to EXIF orientation values: 0 to 1, 90
                                            // to 6, 180 to 3 and 270 to 8; any other angle sets no
                                            // tag, though the attributes are still saved.
                                            if (orientationFrom == 0) {
                                                exifFrom.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
                                            } else if (orientationFrom == 90) {
                                                exifFrom.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
                                            } else if (orientationFrom == 180) {
                                                exifFrom.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
                                            } else if (orientationFrom == 270) {
                                                exifFrom.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
                                            }

                                            exifFrom.saveAttributes();
                                            // previewFile is volatile, so a thread other than this
                                            // worker reads the written path.
                                            temp.previewFile = targetFileName;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (null != bitmap) {
                    // Cached under targetKey rather than the source key, stamped with the request
                    // time, with the persistence flag passed as true whatever storeOnDisk says.
                    BitmapDrawable drawable = bitmapCache.cacheBitmap(temp.targetKey, bitmap, request.getTimestamp(), true);
                    // The listener is weakly held and can be collected between the two getListener
                    // calls, hence the second null check.
                    if (null != request.getListener()) {
                        OnLoadResponseListener loadListener = request.getListener();
                        if (null != loadListener) {
                            loadListener.onDrawableLoaded(request, drawable);
                        }
                    }
                } else {
                    OnLoadResponseListener listener = request.getListener();
                    if (null != listener)
                        listener.onLoadFailed(request, new ThumbnailModelException("Can't clone thumbnail"));
                }
                return null;
            }

            // Hands a failed cloud request back to the pool, clearing failed first so a second
            // pass, as on the cloud path of loadLocal followed by call's finally, does not finish
            // it again. Requests that did not fail, and failed non-cloud requests, are left as
            // they are.
            private void removeFromLoading() {
                if (request.failed) {
                    if (request instanceof CloudLoadRequest) {
                        request.failed = false;
                        CloudLoadRequest.finish((CloudLoadRequest) request);
                    }
                }
            }

            /**
             * Загружает картинку из кэша или с устройства, для облачных запросов ставит загрузку в очередь
             * @throws ClassNotFoundException
             * @throws IllegalAccessException
             * @throws NoSuchFieldException
             * @throws NoSuchMethodException
             */
            private LoadRequest loadLocal()
                    throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException {
                // A cache lookup comes first; only on a miss or a recycled bitmap is the source
                // decoded (local) or a download queued (cloud).
                String key = request.cacheKey;

                BitmapDrawable cachedDrawable = bitmapCache.lookup(key, request.storeOnDisk, request.sizeHint);
                Bitmap bitmap = (null != cachedDrawable) ? cachedDrawable.getBitmap() : null;
                Drawable drawable = cachedDrawable;
                if ((null == bitmap) || (bitmap.isRecycled())) {
                    if (request.getMode() == ThumbnailRequestMode.LOCAL_GALLERY) {
                        byte[] buffer;
                        // Content uris are decoded through the thumbnail factory with a pooled
                        // buffer; other paths are decoded straight from the file.
                        if (((LocalLoadRequest) request).isContentUri) {
                            buffer = acquireBuffer();
                            bitmap = localFactory.getThumbnail(Uri.parse(request.url), ((LocalLoadRequest) request).mediaId, ((LocalLoadRequest) request).isContentUri, ((LocalLoadRequest) request).orientation, buffer);
                            bufferPool.release(buffer);
                        } else {
                            bitmap = localFactory.decodeFile(request.url);
                        }
                    } else if (request.getMode() == ThumbnailRequestMode.CLOUD_GALLERY) {
                        String downloadUri = ((CloudLoadRequest) request).getDownloadUri();
                        // Both tests reject a request with no download uri, the null test coming
                        // first.
                        if ((null != downloadUri) && (!TextUtils.isEmpty(downloadUri))) {
                            // Checked before the network state, so a uri the retry hash blocks
                            // fails even when online.
                            if (retryHash.isBlocked(downloadUri, 400)) {
                                OnLoadResponseListener listener = request.getListener();
                                if (listener != null) {
                                    request.failed = true;
                                    listener.onLoadFailed(request, new ThumbnailModelException("thumbnail will never be available"));
                                }
                            } else if (!networkProvider.isOnline()) {
                                OnLoadResponseListener listener = request.getListener();
                                if (listener != null) {
                                    request.failed = true;
                                    listener.onLoadFailed(request, new ThumbnailModelException("not online mode, ignore thumbnail download"));
                                }
                            } else {
                                // The download is queued with uri, content, size and request time;
                                // the request is attached so the download manager answers it
                                // later, and it is not handed back to the pool here.
                                ThumbnailDownloadManager.ThumbnailDownloadParams downloaderTemp;
                                downloaderTemp = new ThumbnailDownloadManager.ThumbnailDownloadParams(((CloudLoadRequest) request).getDownloadUri(), request.contentId, request.contentType, request.width, request.height, request.requestTime);
                                downloaderTemp.setRequest((CloudLoadRequest) request);
                                downloadManager.download(downloaderTemp);
                            }
                        } else {
                            OnLoadResponseListener listener = request.getListener();
                            if (listener != null) {
                                request.failed = true;
                                listener.onLoadFailed(request, new ThumbnailModelException("No download uri detected"));
                            }
                        }
                        // The cloud path releases its claim itself and returns the request, so
                        // call returns at once; call's finally then removes it a second time, and
                        // removeFromLoading does nothing more since failed was already cleared.
                        synchronized (loading) {
                            loading.remove(request);
                            removeFromLoading();
                            loading.notifyAll();
                        }
                        return request;
                    }
                    // A local source that could not be decoded ends here; call's catch turns the
                    // exception into onLoadFailed.
                    if ((null == bitmap)) {
                        throw new RuntimeException("data can't be decoded to bitmap");
                    }
                    if (null != bitmap) {
                        // The decoded bitmap is cached under the request's key with its timestamp,
                        // storeOnDisk passed as the persistence flag.
                        drawable = bitmapCache.cacheBitmap(key, bitmap, request.requestTime, request.storeOnDisk);
                    }
                }

                // scaleToSize makes an exactly sized copy, ignoring aspect ratio: a 256x256 bitmap
                // with width 128 and height 96 becomes 128x96. The copy is wrapped in a recyclable
                // drawable tied to the cache but is not itself cached.
                if ((null != bitmap) && (request.scaleToSize)) {
                    if ((bitmap.getWidth() != request.width) || (bitmap.getHeight() != request.height)) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, request.width, request.height, true);
                        drawable = new RecyclingBitmapDrawable(log, resources, bitmap, (BitmapRecyclar) bitmapCache);
                        ((RecyclingBitmapDrawable) drawable).setRecyclable(true);
                    }
                }

                // The listener sees the drawable after processDrawable, for cache hits and fresh
                // decodes alike; a cloud request is not handed back to the pool on this path.
                if ((null != drawable) && (null != bitmap)) {
                    OnLoadResponseListener loadListener = request.getListener();
                    if (null != loadListener) {
                        drawable = loadListener.processDrawable(drawable, request);
                        loadListener.onDrawableLoaded(request, drawable);
                    }
                }
                return null;
            }
        };
    }

    /**
     * Resizes what depends on the image count: the download manager's limits always, and for a
     * positive count also the cloud request pool and the basic cache, whose memory size is the
     * count times memoryScale, truncated. With 100 images and a scale of 1.5 the cache gets 150. A
     * count of zero or less still reaches the download manager and still caps swapFiles.
     */
    @Override
    public final void setCacheCount(int imagesCount) {
        this.cacheCount = imagesCount;
        if (null != downloadManager) {
            downloadManager.applyConfigLimits(imagesCount);
        }
        if (cacheCount > 0) {
            CloudLoadRequest.setCacheCount(cacheCount);
            if ((bitmapCache instanceof BasicBitmapCache)) {
                int maxMemory = (int) (imagesCount * memoryScale);
                ((BasicBitmapCache) bitmapCache).resize(maxMemory, cacheCount);
            }
        }
    }

    /**
     * Takes effect at the next trim; a limit below the current list size cancels only one entry
     * per submission until the list fits.
     */
    @Override
    public final void setMaxPendingRequests(int count) {
        this.maxRequests = count;
    }

    /**
     * Counts entries whose tasks are queued or running; cancelled tasks count as done and are
     * skipped, as are finished ones not yet trimmed.
     */
    @Override
    public final int getActiveTaskCount() {
        int count = 0;
        for (int i = 0; i < requestParams.size(); i++) {
            RequestParams params = requestParams.get(i);
            if (params != null && params.future != null && !params.future.isDone()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Queues keys for the swap thread and returns the queue size from before this call, or -1 when
     * swapping is off. Keys are pushed in list order, so the last one is popped first.
     */
    @Override
    public final int swapFiles(List<String> imageIndexes) {
        int result = -1;
        if (null != swapThread) {
            // Read before the lock is taken, so the number returned is the size just before the
            // pushes.
            result = swapStack.size();
            synchronized (swapStack) {
                for (String key : imageIndexes) {
                    swapStack.push(key);
                }

                // Keeps the bottom cacheCount entries and drops everything above them, the keys
                // just pushed included. With cacheCount 3 and five queued keys, index 3 is removed
                // twice; with cacheCount still 0 the whole queue is emptied.
                if (swapStack.size() > cacheCount * 1) {
                    int swapStackCount = cacheCount * 1;
                    while (swapStackCount < swapStack.size()) {
                        swapStack.remove(swapStackCount);
                    }
                }
                // Wakes the swap thread under the monitor it waits on.
                swapStack.notifyAll();
            }
        }
        return result;
    }

    /**
     * Empties the queue and returns how many keys it held, or -1 when swapping is off; an empty
     * queue is left as it is, with no wake-up.
     */
    @Override
    public final int clearSwapQueue() {
        int result = -1;
        if (null != swapThread) {
            result = swapStack.size();
            if (result > 0) {
                synchronized (swapStack) {
                    swapStack.clear();
                    swapStack.notifyAll();
                }
            }
        }
        return result;
    }

    /**
     * Passes straight to the bitmap cache with an integer key, outside the request and task
     * machinery.
     */
    @Override
    public final void putBitmap(int key, Bitmap bitmap) {
        bitmapCache.put(key, bitmap);
    }

    @Override
    public final Bitmap getBitmap(int key) {
        return bitmapCache.get(key);
    }

    /**
     * Delegates to the bitmap cache; pending tasks are not touched.
     */
    @Override
    public final void flushCache() {
        bitmapCache.flush();
    }

    /**
     * Returns the text after the last dot, or an empty string for null or dotless input:
     * photo.tar.gz gives gz, and a trailing dot gives an empty string. Path separators are not
     * considered, so dir.v2/file gives v2/file.
     */
    public static String getExtension(String filePath) {
        String result = "";
        if (null != filePath) {
            int index = filePath.lastIndexOf('.');

            if (index >= 0) {
                result = filePath.substring(index + 1, filePath.length());
            }
        }
        return result;
    }

    /**
     * A key/value index operation run on the worker pool: the key is stored under a type-specific
     * prefix, and the answer comes through onValueLoaded or onLoadFailed.
     */
    public static class ValueLoadRequest extends LoadRequest {

        final String key;
        final ValueType valueType;
        final ValueRequestMode requestMode;
        String value = null;
        /**
         * Prefixes nest: each starts with the default prefix, and the image preview prefix extends
         * the image prefix.
         */
        private static final String VALUE_DEFAULT_INDEX_PREFIX = "value_index_prefix:";
        private static final String VALUE_IMAGE_INDEX_PREFIX = VALUE_DEFAULT_INDEX_PREFIX + "image:";
        private static final String VALUE_IMAGE_PREVIEW_INDEX_PREFIX = VALUE_IMAGE_INDEX_PREFIX + "preview:";
        private static final String VALUE_VIDEO_INDEX_PREFIX = VALUE_DEFAULT_INDEX_PREFIX + "video:";
        private static final String VALUE_SONG_INDEX_PREFIX = VALUE_DEFAULT_INDEX_PREFIX + "song:";
        private static final String VALUE_DOCS_INDEX_PREFIX = VALUE_DEFAULT_INDEX_PREFIX + "docs:";
        private static final String VALUE_OTHER_INDEX_PREFIX = VALUE_DEFAULT_INDEX_PREFIX + "other:";
        /**
         * Set from the value at construction, so a SAVE of an image under previewPath goes to the
         * preview index.
         */
        private boolean isPreview = false;
        /**
         * Read by GET and IGNORE for images; the default looks in the preview index first.
         */
        ImageValueCheckType checkType = ImageValueCheckType.PREVIEW_THEN_LOCAL;
        /**
         * Current prefix of url; the task rewrites both together when it switches image indexes,
         * so getKey keeps working.
         */
        String prefix;

        public final void setCheckType(ImageValueCheckType checkType) {
            this.checkType = checkType;
        }

        /**
         * Creates a request for save, get, delete key/value storage
         * @param key используется для хранения ключа к значению
         * @param valueType тип значения, image, video, song, docs и т.д.
         * @param requestMode тип команды. save, get, delete
         * @param value используется для сохранения значения
         */
        public ValueLoadRequest(String key, ValueType valueType, ValueRequestMode requestMode, String value,
                                OnLoadResponseListener onLoadResponseListener) {
            // The key is checked before any field is set, and an unknown value type throws below,
            // so no half-built request escapes.
            if (null == key)
                throw new NullPointerException("key must not be null");
            // For an image the value picks the index: a path under previewPath selects the preview
            // prefix, any other or empty value the plain image prefix.
            if (valueType == ValueType.IMAGE) {
                if (!TextUtils.isEmpty(value)) {
                    isPreview = value.startsWith(previewPath);
                    if (!isPreview)
                        prefix = ValueLoadRequest.VALUE_IMAGE_INDEX_PREFIX;
                    else
                        prefix = ValueLoadRequest.VALUE_IMAGE_PREVIEW_INDEX_PREFIX;
                } else {
                    prefix = ValueLoadRequest.VALUE_IMAGE_INDEX_PREFIX;
                }
            } else if (valueType == ValueType.VIDEO) {
                prefix = ValueLoadRequest.VALUE_VIDEO_INDEX_PREFIX;
            } else if (valueType == ValueType.SONG) {
                prefix = ValueLoadRequest.VALUE_SONG_INDEX_PREFIX;
            } else if (valueType == ValueType.DOCS) {
                prefix = ValueLoadRequest.VALUE_DOCS_INDEX_PREFIX;
            } else if (valueType == ValueType.OTHER) {
                prefix = ValueLoadRequest.VALUE_OTHER_INDEX_PREFIX;
            } else {
                throw new IllegalArgumentException("invalid valueType: " + valueType);
            }
            this.key = key;
            url = prefix + this.key;
            this.valueType = valueType;
            this.requestMode = requestMode;
            this.value = value;
            // Needs the static keyMapper, and for an image value also previewPath, both set by a
            // constructed manager.
            this.cacheKey = keyMapper.map(this.url);
            // The listener is weakly held, so the caller must keep it alive until the answer
            // arrives.
            this.listenerRef = new WeakReference<OnLoadResponseListener>(onLoadResponseListener);
        }

        public final ValueRequestMode getRequestMode() {
            return this.requestMode;
        }

        /**
         * Recovers the caller's key by stripping the current prefix from url; returns null when
         * url is null or does not start with that prefix.
         */
        public final String getKey() {
            if (url != null) {
                String indexString = url.toString();

                if (indexString.startsWith(prefix)) {
                    return indexString.substring(prefix.length());
                }
            }
            return null;
        }

        @Override
        protected final ThumbnailRequestMode getMode() {
            return ThumbnailRequestMode.VALUE;
        }
        /** The kind of value an index entry holds. */
        public enum ValueType { IMAGE, VIDEO, SONG, DOCS, OTHER }

        /** What is done with the index entry; IGNORE reads it like GET, for a caller that ignores a miss. */
        public enum ValueRequestMode { SAVE, GET, DELETE, IGNORE }

        /** Which index an image value is read from. */
        public enum ImageValueCheckType { PREVIEW_THEN_LOCAL, PREVIEW_PATH_ONLY, LOCAL_PATH_ONLY }
    }

    /**
     * Drains swapStack, newest key first, asking the cache to swap out each key after mapping it
     * through keyMapper, then sleeps on the stack's monitor until swapFiles, clearSwapQueue or
     * shutdown notify it.
     */
    static class ThumbnailSwapThread extends Thread {
        final ThumbnailCacheManagerImpl owner;

        private ThumbnailSwapThread(ThumbnailCacheManagerImpl owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            String value;
            while (!owner.stopped) {
                try {
                    // The drain runs outside the lock, so swapFiles can push while earlier keys
                    // are being swapped out.
                    while (owner.swapStack.size() > 0) {
                        value = owner.swapStack.pop();
                        owner.bitmapCache.swapOut(keyMapper.map(value));
                    }
                    synchronized (owner.swapStack) {
                        try {
                            // The emptiness and stopped checks sit inside the same lock that
                            // pushes and notifications use, so a push made after the drain either
                            // prevents the wait or ends it; an interrupt just starts the next
                            // pass.
                            if (owner.swapStack.isEmpty() && !owner.stopped)
                                owner.swapStack.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                } catch (Exception e) {
                    // keep swapping after a failed entry
                }
            }
        }

    }

    /** A pending task of the manager, found by its request's cache key. */
    static final class RequestParams {
        final ThumbnailCacheManagerImpl owner;
        /**
         * Captured at submission; a later rekey of the request does not change this entry's key.
         */
        final String cacheKey;
        final Future<LoadRequest> future;

        RequestParams(ThumbnailCacheManagerImpl owner, String cacheKey, Future<LoadRequest> future) {
            this.owner = owner;
            this.cacheKey = cacheKey;
            this.future = future;
        }
    }

    /**
     * Base of all requests: what to load (url and its cache key), how (memory check, disk
     * storage, size) and who gets the answer (a weakly held listener). Requests with the same
     * mode and cache key are equal, so the manager runs only one of them at a time.
     */
    public abstract static class LoadRequest implements ThumbnailCacheManager.LoadRequest {
        /**
         * Package-private fields are set by the subclasses and read directly by the manager's
         * task; url is the source, and cacheKey normally its mapped form.
         */
        String url;
        String cacheKey;
        /**
         * Stamped on each submission; used as the cache timestamp and passed to a download.
         */
        long requestTime;
        /**
         * False after setForceRefresh(true), which makes loadDrawable skip the memory check.
         */
        boolean checkMemoryCache = true;
        /**
         * When true, loadDrawable does not submit while requestParams holds an entry with this
         * cache key.
         */
        boolean skipIfPending;
        boolean storeOnDisk = true;
        boolean scaleToSize;
        /**
         * Passed with storeOnDisk to every cache lookup.
         */
        float sizeHint;
        int width;
        int height;
        /**
         * targetWidth and targetHeight change only through setSize, while setDimensions changes
         * just width and height.
         */
        int targetWidth;
        int targetHeight;
        /**
         * Set by setThumbnailSize in CloudLoadRequest and zeroed by its reset.
         */
        int imageWidth;
        int imageHeight;
        String contentId;
        String contentType;
        Object tag;
        Object target;
        /**
         * Volatile, as a worker sets it on failure; cleared by removeFromLoading or reset.
         */
        volatile boolean failed;
        WeakReference<OnLoadResponseListener> listenerRef;

        protected abstract ThumbnailRequestMode getMode();

        @Override
        public final String getCacheKey() {
            return cacheKey;
        }

        /**
         * ValueLoadRequest overrides this to return the caller's key instead of the mapped cache
         * key.
         */
        @Override
        public String getKey() {
            return cacheKey;
        }

        @Override
        public final Object getTarget() {
            return target;
        }

        public final void setTarget(Object target) {
            this.target = target;
        }

        public final String getUrl() {
            return url;
        }

        public final void setTag(Object tag) {
            this.tag = tag;
        }

        public final Object getTag() {
            return tag;
        }

        /** Whether the loaded bitmap is kept for reuse in the cache (true unless set otherwise). */
        public final void setPersistent(boolean persistent) {
            this.storeOnDisk = persistent;
        }

        public final long getTimestamp() {
            return requestTime;
        }

        /** A forced refresh skips the memory cache and loads again. */
        public final void setForceRefresh(boolean forceRefresh) {
            this.checkMemoryCache = !forceRefresh;
        }

        /** The size the result is scaled to when scaleToSize is set, and the target of a download. */
        public final void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            this.targetWidth = width;
            this.targetHeight = height;
        }

        /** The size the result is shown at, leaving the download size as it is. */
        public final void setDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final void setScaleToSize(boolean scaleToSize) {
            this.scaleToSize = scaleToSize;
        }

        public final void setListener(OnLoadResponseListener listener) {
            this.listenerRef = listener == null ? null : new WeakReference<OnLoadResponseListener>(listener);
        }

        public final OnLoadResponseListener getListener() {
            return listenerRef == null ? null : listenerRef.get();
        }

        public final OnLoadResponseListener getResponseListener() {
            return getListener();
        }

        /**
         * Equality uses only mode and cache key, so separate objects for the same thumbnail match
         * in the loading set and in the cloud pool's contains check. cacheKey must therefore not
         * change while the request sits in a hash set, which is why rekey removes and re-adds it.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof LoadRequest && ((LoadRequest) o).getMode() == getMode()
                    && TextUtils.equals(((LoadRequest) o).cacheKey, cacheKey);
        }

        /**
         * Combines the key hash with the mode ordinal, in step with equals; a null key hashes as
         * 0.
         */
        @Override
        public int hashCode() {
            return (cacheKey == null ? 0 : cacheKey.hashCode()) * 31 + getMode().ordinal();
        }
    }

    /** A thumbnail on the device: a file path or a MediaStore content uri. */
    public static class LocalLoadRequest extends LoadRequest {
        /**
         * isContentUri picks the decode path; mediaId and orientation reach the thumbnail factory
         * only for content uris.
         */
        boolean isContentUri;
        long mediaId;
        String orientation;

        public LocalLoadRequest(String path, boolean isContentUri, long mediaId, String orientation,
                                int width, int height, OnLoadResponseListener listener) {
            this.url = path;
            // The key comes from the path itself, so the same file requested twice shares a cache
            // entry and a loading slot.
            this.cacheKey = keyMapper.map(path);
            this.isContentUri = isContentUri;
            this.mediaId = mediaId;
            this.orientation = orientation;
            setSize(width, height);
            setListener(listener);
        }

        @Override
        protected final ThumbnailRequestMode getMode() {
            return ThumbnailRequestMode.LOCAL_GALLERY;
        }
    }

    /**
     * Copies the thumbnail of a device item (the tag) to the cache under targetKey, writing a
     * preview file for content uris.
     */
    public static class CloneLoadRequest extends LoadRequest {
        /**
         * The drawable is cached under targetKey, while cacheKey, mapped from the source url,
         * serves the lookup and the loading slot.
         */
        final String targetKey;
        /**
         * Gives the preview's extension; an empty one means no preview file is written.
         */
        final String mimeType;
        volatile String previewFile;

        public CloneLoadRequest(String sourceUrl, String targetKey, String mimeType, ThumbnailRequestTag tag,
                                OnLoadResponseListener listener) {
            this.url = sourceUrl;
            this.cacheKey = keyMapper.map(sourceUrl);
            this.targetKey = targetKey;
            this.mimeType = mimeType;
            this.tag = tag;
            setListener(listener);
        }

        /** The preview written by the clone, null when none was written. */
        public final String getPreviewFile() {
            return previewFile;
        }

        @Override
        protected final ThumbnailRequestMode getMode() {
            return ThumbnailRequestMode.CLONE;
        }
    }

    /**
     * A thumbnail in the cloud, downloaded through the Downloader. Requests are pooled: obtain
     * takes one, finish hands it back once its answer was given.
     */
    public static class CloudLoadRequest extends LoadRequest {
        /**
         * Shared pool of reset requests guarded by its own monitor; push and poll both work at the
         * front, so the most recently finished request is reused first.
         */
        private static final ArrayDeque<CloudLoadRequest> POOL = new ArrayDeque<CloudLoadRequest>();
        /**
         * Follows the manager's setCacheCount; until it is called the pool keeps the default
         * count.
         */
        private static int poolCapacity = THUMBNAILS_CACHE_COUNT;

        /**
         * Set by setCacheable and restored to true by reset.
         */
        boolean cacheType = true;
        boolean itemRequest;
        private boolean selectable;
        private boolean loadAllowed = true;
        private float alpha = 1f;
        private boolean adjustViewBounds = true;
        private final Map<String, Object> extras = new HashMap<String, Object>();

        /**
         * A pooled request has been through reset, but the fields reset leaves alone still hold
         * their last values.
         */
        public static CloudLoadRequest obtain(Log log) {
            synchronized (POOL) {
                CloudLoadRequest request = POOL.poll();
                return request != null ? request : new CloudLoadRequest();
            }
        }

        public static CloudLoadRequest create(Log log) {
            return obtain(log);
        }

        /** Resets the request and keeps it for reuse while the pool has room. */
        static void finish(CloudLoadRequest request) {
            // A request equal to one already pooled (same mode and cache key) is left untouched;
            // otherwise it is reset even when the pool is full, and then simply not kept.
            synchronized (POOL) {
                if (POOL.contains(request)) {
                    return;
                }
                request.reset();
                if (POOL.size() < poolCapacity) {
                    POOL.push(request);
                }
            }
        }

        static void setCacheCount(int count) {
            // A lower capacity discards pooled requests from the front until the pool fits; a
            // higher one only lets later finish calls keep more.
            synchronized (POOL) {
                poolCapacity = count;
                while (POOL.size() > poolCapacity) {
                    POOL.pop();
                }
            }
        }

        /**
         * Sets what to load: the download url (its hash is the cache key), the content it shows
         * and the size wanted.
         */
        public final void init(String downloadUrl, String contentId, String contentType, int width, int height,
                               OnLoadResponseListener listener) {
            // A null url leaves cacheKey null too; the listener is held weakly.
            this.url = downloadUrl;
            this.cacheKey = downloadUrl == null ? null : keyMapper.map(downloadUrl);
            this.contentId = contentId;
            this.contentType = contentType;
            setSize(width, height);
            setListener(listener);
        }

        /**
         * Sets what to load for a content token: the given url, else the builder's thumbnail link.
         * Without a builder (a shared playlist's thumbnail) the token gives the cache key.
         */
        public final void setup(String contentToken, String downloadUrl, ThumbnailLinkBuilder linkBuilder, int maxWidth,
                                int maxHeight, OnLoadResponseListener listener) {
            // An explicit downloadUrl wins, else the builder's link, else null. Whenever
            // linkBuilder is null and a token is given, the cache key is the mapped token even if
            // a downloadUrl was given, so two such requests with different urls but one token
            // share a cache entry.
            String link = downloadUrl != null || linkBuilder == null ? downloadUrl : linkBuilder.getThumbnailLink(false);
            init(link, contentToken, null, maxWidth, maxHeight, listener);
            if (linkBuilder == null && contentToken != null) {
                this.cacheKey = keyMapper.map(contentToken);
            }
        }

        /** How the view shows the result: selectable, allowed to load more, alpha, bounds adjusted. */
        public final void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public final boolean isSelectable() {
            return selectable;
        }

        public final void setLoadAllowed(boolean loadAllowed) {
            this.loadAllowed = loadAllowed;
        }

        public final boolean isLoadAllowed() {
            return loadAllowed;
        }

        public final void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public final float getAlpha() {
            return alpha;
        }

        public final void setAdjustViewBounds(boolean adjustViewBounds) {
            this.adjustViewBounds = adjustViewBounds;
        }

        public final boolean isAdjustViewBounds() {
            return adjustViewBounds;
        }

        public final String getDownloadUri() {
            return url;
        }

        /** An item request asks the Downloader for the item whose thumbnail is shown. */
        public final boolean isItemRequest() {
            return itemRequest;
        }

        public final void setItemRequest(boolean itemRequest) {
            this.itemRequest = itemRequest;
        }

        /** For a playlist's thumbnail: the content id is the playlist uid, the content type its kind. */
        public final String getPlaylistUid() {
            return contentId;
        }

        /**
         * isImage excludes the combined image-video type, which also starts with image, so isImage
         * and isImageAndVideo are never both true; isVideo needs no such check since image-video
         * does not start with video.
         */
        public final boolean isImageAndVideo() {
            return "image-video".equals(contentType);
        }

        public final boolean isImage() {
            return contentType != null && contentType.startsWith("image") && !isImageAndVideo();
        }

        public final boolean isVideo() {
            return contentType != null && contentType.startsWith("video");
        }

        /**
         * Extras live until reset clears them when the request goes back to the pool.
         */
        public final void putExtra(String name, Object value) {
            extras.put(name, value);
        }

        public final Object getExtra(String name) {
            return extras.get(name);
        }

        public final void setThumbnailSize(int width, int height) {
            this.imageWidth = width;
            this.imageHeight = height;
        }

        /** The time the cached bitmap is stamped with. */
        public final long getCachePolicy() {
            return requestTime;
        }

        /** Whether the cached bitmap may be reused for other bitmaps once evicted. */
        public final void setCacheable(boolean cacheable) {
            this.cacheType = cacheable;
        }

        /**
         * Restores the values a fresh request starts with; checkMemoryCache, skipIfPending,
         * scaleToSize, sizeHint and requestTime are not touched and carry over into the next
         * obtain.
         */
        private void reset() {
            url = null;
            cacheKey = null;
            contentId = null;
            contentType = null;
            tag = null;
            target = null;
            listenerRef = null;
            failed = false;
            itemRequest = false;
            cacheType = storeOnDisk = true;
            selectable = false;
            loadAllowed = adjustViewBounds = true;
            alpha = 1f;
            width = height = targetWidth = targetHeight = imageWidth = imageHeight = 0;
            extras.clear();
        }

        @Override
        protected final ThumbnailRequestMode getMode() {
            return ThumbnailRequestMode.CLOUD_GALLERY;
        }
    }
}
