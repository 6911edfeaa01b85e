/*
 * Hands the result of an asynchronous thumbnail load to a waiting thread. processDrawable stores
 * the result in the first slot of the shared array and counts down the latch, and the waiting
 * thread reads that slot once the latch opens. Both fields must be assigned before a load starts.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.graphics.drawable.Drawable;

import com.minonia.thumbnails.ThumbnailCacheManager.LoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManager.OnLoadResponseListener;

import java.util.concurrent.CountDownLatch;

class ThumbnailLoadListener implements OnLoadResponseListener {
 
    CountDownLatch latch;
    Drawable[] drawables;
    
    @Override
    public final void onDrawableLoaded(LoadRequest request, Drawable result) {
       
    }

    @Override
    public final void onValueLoaded(LoadRequest request, String text) {
    }

    @Override
    public final void onLoadFailed(LoadRequest request, Throwable cause) {
    }

    @Override
    public final Drawable processDrawable(Drawable result, LoadRequest request) {
        drawables[0] = result;
        latch.countDown();
        return drawables [0];
    }
}
