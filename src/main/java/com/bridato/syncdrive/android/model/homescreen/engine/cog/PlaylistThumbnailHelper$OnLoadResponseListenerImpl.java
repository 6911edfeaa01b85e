/*
 * Listener for a thumbnail request made by PlaylistThumbnailHelper. Each non-null loaded drawable
 * is posted to the UI thread of the given activity, where
 * PlaylistThumbnailHelper.ShowLoadedThumbnail decides whether to display it. Drawables pass
 * through processDrawable unchanged, and loaded values are ignored.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import com.minonia.thumbnails.ThumbnailCacheManager;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.minonia.thumbnails.ThumbnailCacheManager.LoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManager.OnLoadResponseListener;

public class PlaylistThumbnailHelper$OnLoadResponseListenerImpl implements ThumbnailCacheManager.OnLoadResponseListener {
    final PlaylistThumbnailHelper helper;
    private final Activity activity;

    /**
     * Is false whenever the key or the tag is null, so a view with no tag never matches. Otherwise
     * it compares by reference first and then by content through TextUtils.equals.
     */
    static boolean isSameTag(PlaylistThumbnailHelper$OnLoadResponseListenerImpl impl, String requestKey, String tag) {
        return requestKey != null && tag != null && (requestKey == tag || TextUtils.equals(requestKey, tag));
    }

    public PlaylistThumbnailHelper$OnLoadResponseListenerImpl(PlaylistThumbnailHelper helper, Activity activity) {
        super();
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public final void onDrawableLoaded(ThumbnailCacheManager.LoadRequest request,
            final Drawable drawable) {
        // With no activity there is no UI thread to post to, so the drawable is dropped.
        if(drawable != null && activity != null) {
            activity.runOnUiThread(new PlaylistThumbnailHelper.ShowLoadedThumbnail(this, request, drawable));
        }
    }

    @Override
    public final void onLoadFailed(ThumbnailCacheManager.LoadRequest request, Throwable e) {
        Object[] args = {request.getKey(), e.getMessage()};
    }

    @Override
    public final Drawable processDrawable(Drawable drawable,
            ThumbnailCacheManager.LoadRequest request) {
        return drawable;
    }

    @Override
    public final void onValueLoaded(ThumbnailCacheManager.LoadRequest request,
            String message) {
    }
}
