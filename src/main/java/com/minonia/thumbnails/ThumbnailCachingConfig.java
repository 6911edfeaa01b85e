package com.minonia.thumbnails;

import android.content.Context;
import android.util.DisplayMetrics;

import com.minonia.storage.configuration.DeviceProperties;

/** Sizes of the thumbnail caches and downloads, from the app's settings and the device. */
public class ThumbnailCachingConfig {
    /** Floor of the memory cache and backlog sizes while the settings give less. */
    static final int DEFAULT_COUNT = 42;

    private final ThumbnailConfigHelper configHelper;
    private final DeviceProperties deviceProperties;

    public ThumbnailCachingConfig(ThumbnailConfigHelper configHelper, DeviceProperties deviceProperties) {
        this.configHelper = configHelper;
        this.deviceProperties = deviceProperties;
    }

    /** Downloads that run at once (at least one). */
    public final int getCacheCount() {
        return Math.max(configHelper.getCacheCount(), 1);
    }

    public final void setPoolSize(int size) {
        configHelper.setPoolSize(size);
    }

    /** How many cancelled downloads wait to be started again. */
    public final int getPoolCapacity() {
        return Math.max(configHelper.getBaseSize(), DEFAULT_COUNT);
    }

    /** Drawables the memory cache holds: a page of thumbnails times the device's memory scale. */
    public final int getMemoryThreshold() {
        int count = (int) (Math.max(configHelper.getBaseSize(), DEFAULT_COUNT) * deviceProperties.getMemoryScale());
        return configHelper.isLowMemory() ? Math.max(count / 2, 1) : Math.max(count, 1);
    }

    /** Width and height of previews: the screen's size in pixels. */
    public static int[] getThumbnailSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The size in pixels of a thumbnail dimension resource. */
    public final int getThumbnailSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }
}
