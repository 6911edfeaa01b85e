package com.minonia.thumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.minonia.containers.DescriptionItem;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.CloudLoadRequest;

import java.io.InputStream;
import java.util.List;

/**
 * Loads thumbnails and indexed values: from the memory cache, else the disk cache or the device,
 * else through the Downloader; answers go to each request's listener.
 */
public interface ThumbnailCacheManager {

    /** Loads on a worker thread; the answer goes to the request's listener. */
    void loadAsync(LoadRequest request);

    void enqueue(LoadRequest request);

    /** The drawable when it is in memory, else null while the load goes on in the background. */
    Drawable loadDrawable(LoadRequest request);

    default Drawable load(LoadRequest request) {
        return loadDrawable(request);
    }

    void shutdown(boolean removeDirty);

    void releaseBuffers();

    void clearCache(boolean removeDirty);

    void setCacheCount(int imagesCount);

    int swapFiles(List<String> imageIndexes);

    int clearSwapQueue();

    void putBitmap(int key, Bitmap bitmap);

    Bitmap getBitmap(int key);

    void flushCache();

    /** A thumbnail or value request. */
    interface LoadRequest {
        String getCacheKey();

        String getKey();

        Object getTarget();
    }

    /** Fetches thumbnail data from the cloud. */
    interface Downloader {
        InputStream openStream(String url) throws ThumbnailModelException;

        DescriptionItem getPlaylistThumbnail(CloudLoadRequest request) throws Exception;

        DescriptionItem getSharePlaylistThumbnail(CloudLoadRequest request) throws Exception;

        /** The item whose thumbnail an item request shows. */
        default DescriptionItem getDescriptionItem(CloudLoadRequest request) throws Exception {
            return getPlaylistThumbnail(request);
        }

        default DescriptionItem getSharePlaylistItem(CloudLoadRequest request) throws Exception {
            return getSharePlaylistThumbnail(request);
        }
    }

    /**
     * Receives the answers to a request. Screens of several versions name the four answers
     * differently; each name hands on to the next one, so a listener overrides whichever name it
     * uses and unhandled answers end in a no-op (a prepared drawable is returned unchanged).
     */
    interface OnLoadResponseListener {
        default void onDrawableLoaded(LoadRequest request, Drawable drawable) { onLoaded(request, drawable); }

        default void onLoaded(LoadRequest request, Drawable drawable) { onLoadSuccess(request, drawable); }

        default void onLoadSuccess(LoadRequest request, Drawable drawable) { onImageLoaded(request, drawable); }

        default void onImageLoaded(LoadRequest request, Drawable drawable) { onLoadDrawable(request, drawable); }

        default void onLoadDrawable(LoadRequest request, Drawable drawable) { }

        default void onValueLoaded(LoadRequest request, String value) { onLoaded(request, value); }

        default void onLoaded(LoadRequest request, String value) { onLoadComplete(request, value); }

        default void onLoadComplete(LoadRequest request, String value) { onFileLoaded(request, value); }

        default void onFileLoaded(LoadRequest request, String value) { onUrlResolved(request, value); }

        default void onUrlResolved(LoadRequest request, String value) { onTextLoaded(request, value); }

        default void onTextLoaded(LoadRequest request, String value) { onLoadMessage(request, value); }

        default void onLoadMessage(LoadRequest request, String value) { onLoadStatus(request, value); }

        default void onLoadStatus(LoadRequest request, String value) { }

        default void onError(LoadRequest request, Throwable error) { onLoadFailed(request, error); }

        default void onLoadFailed(LoadRequest request, Throwable error) { onLoadError(request, error); }

        default void onLoadError(LoadRequest request, Throwable error) { onLoadFailure(request, error); }

        default void onLoadFailure(LoadRequest request, Throwable error) { }

        default Drawable onPrepareDrawable(Drawable drawable, LoadRequest request) { return processDrawable(drawable, request); }

        default Drawable toResponse(BitmapDrawable drawable, LoadRequest request) { return onPrepareDrawable(drawable, request); }

        default Drawable processDrawable(Drawable drawable, LoadRequest request) { return transformDrawable(drawable, request); }

        default Drawable transformDrawable(Drawable drawable, LoadRequest request) { return modifyDrawable(drawable, request); }

        default Drawable modifyDrawable(Drawable drawable, LoadRequest request) { return postProcess(drawable, request); }

        default Drawable postProcess(Drawable drawable, LoadRequest request) { return onLoadResult(drawable, request); }

        default Drawable onLoadResult(Drawable drawable, LoadRequest request) { return onLoadingDrawable(drawable, request); }

        default Drawable onLoadingDrawable(Drawable drawable, LoadRequest request) { return drawable; }
    }
}
