/*
 * Loads a thumbnail image for a content token through the thumbnail cache manager and passes it to
 * a Callback. load builds a ThumbnailLinkBuilderImpl from ApiConfigManager values plus this
 * object's token, size and media type. It then sets up a CloudLoadRequest with a listener and asks
 * the cache manager for a drawable. Both the immediate return value and the listener's
 * onDrawableLoaded go through deliver, which keeps the drawable and calls the callback. ThumbRun
 * wraps a load call as a Runnable. log, apiConfigManager and cacheManagerProvider must be set
 * before load runs.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import android.graphics.drawable.Drawable;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl.MediaType;
import com.minonia.thumbnails.ThumbnailCacheManager.LoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManager.OnLoadResponseListener;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.CloudLoadRequest;
import com.minonia.util.Log;

import java.util.Stack;

public class Thumbnail {
    /**
     * Static, so every Thumbnail shares this one stack.
     */
    static final Stack<ThumbRun>	runs = new Stack<ThumbRun>();
    Log log;
    ApiConfigManager apiConfigManager;
    ThumbnailCacheManagerProvider cacheManagerProvider;
    private Drawable drawable;
    /**
     * Used for both the link builder and the request size.
     */
    int width, height;
    String contentToken;
    private MediaType mediaType;
    String title;

    public interface Callback {
        /**
         * isRemote is true on every call made from deliver.
         */
        public void onThumbnailLoaded(Drawable drawable, boolean isRemote);
    }

    /**
     * run calls thumbnail.load(callback), so both fields must be set before the runnable is
     * executed.
     */
    static class ThumbRun implements Runnable {
        private Callback callback;
        private Thumbnail thumbnail;

        @Override
        public void run() {
            this.thumbnail.load(this.callback);
        }
    }

    protected final void load(final Callback callback) {
		// Without a callback there is no one to deliver to, and without a content token there is
		// no request key or link to build.
		if (callback == null || this.contentToken == null) {
			return;
		}
		final CloudLoadRequest request = CloudLoadRequest.obtain(this.log);

		// If no request can be obtained, load returns without calling the callback.
		if (request == null) {
			return;
		}
		final String key = this.contentToken;
        final MediaType mType = this.mediaType;
        // The config values are read again on every load, so configuration changes take effect on
        // the next load.
        final ThumbnailLinkBuilderImpl linkBuilder = new ThumbnailLinkBuilderImpl(
        		apiConfigManager.getMediaUrl(),
                apiConfigManager.getTwParam(),
                apiConfigManager.getThParam(),
                apiConfigManager.getChunkRetryCount(),
                apiConfigManager.getVideoTranscodeRecipe(),
                apiConfigManager.getVideoTranscodeRecipeString(),
                apiConfigManager.getThumbnailRecipe(),
                key,
                this.width, this.height, mType);
        final String name = this.contentToken;
        final int w = width;
        final int h = height;
        // The content token is the request key that onLoadFailed reads back through
        // request.getKey. width and height are also passed to setSize below.
        request.setup(name, null, linkBuilder, w, h, new OnLoadResponseListener() {
            @Override
            public void onLoadFailed(LoadRequest request, Throwable e) {
            	// error details are gathered but not reported
            	Object[] details = {request.getKey(), e.getMessage()};
            }

            @Override
            public void onDrawableLoaded(LoadRequest loadRequest, Drawable drawable) {
                // This listener path and the immediate return below both call deliver, so the
                // callback can run once from each path. deliver skips null drawables on either
                // path.
                deliver(callback, drawable);
            }

            @Override
            public void onValueLoaded(LoadRequest request, String url) {
            }

            @Override
            public Drawable processDrawable(final Drawable resultDrawable,
                                              LoadRequest loadRequest) {
                return resultDrawable;
            }
        });
        request.setSize(this.width, this.height);
        request.setCacheable(true);

        // The token is also attached as the "contentToken" extra on the request.
        request.putExtra("contentToken", this.contentToken);

        try
        {
            // If loadDrawable returns a non-null drawable, it is delivered at once. A null return
            // produces no callback from this line, and any exception is swallowed.
            deliver(callback, this.cacheManagerProvider.getThumbnailCacheManager().loadDrawable(request));
        }
        catch (Exception e) {
            // load failures are ignored
        }
    }

    /**
     * On a non-null drawable, the drawable is stored in the field and then the callback receives
     * it with isRemote set to true. On null, the callback is never invoked.
     */
    final void deliver(final Callback callback, final Drawable thumbDrawable) {
        if (thumbDrawable != null) {
            this.drawable = thumbDrawable;
            callback.onThumbnailLoaded(thumbDrawable, true);
            new StringBuilder("Download thumb successfully").append(this.contentToken);
        }
        else {
			new StringBuilder("Download thumb failed ").append(this.contentToken);
        }
    }

    @Override
    public String toString() {
        // Appends the token to Object's default text. A null token is appended as the string
        // "null", giving for example "…contentToken :null".
        String res = super.toString() + " contentToken :";
        if(contentToken != null) {
            res += contentToken;
        }else {
            res += null;
        }
        return res;
    }

}
