package com.minonia.thumbnails;

import android.graphics.Bitmap;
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

    /** Caps the loads kept pending at once; older ones are dropped beyond it. */
    void setMaxPendingRequests(int count);

    /** The loads still running or waiting. */
    int getActiveTaskCount();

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

        Object getTag();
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

    /** Names a shared playlist whose newest item gives the thumbnail (extra "share_playlist_key"). */
    class SharePlaylistRequestTag {
        public final String shareUid;
        public final String server;
        public final String shareLocation;

        public SharePlaylistRequestTag(String shareUid, String server, String shareLocation) {
            this.shareUid = shareUid;
            this.server = server;
            this.shareLocation = shareLocation;
        }
    }

    /** Receives the answers to a request, on the manager's worker threads. */
    interface OnLoadResponseListener {
        /** The thumbnail, as prepared by processDrawable. */
        void onDrawableLoaded(LoadRequest request, Drawable drawable);

        /** The value (for example a file path) of a value request. */
        void onValueLoaded(LoadRequest request, String value);

        void onLoadFailed(LoadRequest request, Throwable error);

        /** Prepares a loaded drawable before it is handed out; returns the drawable to show. */
        Drawable processDrawable(Drawable drawable, LoadRequest request);
    }
}
