package com.minonia.thumbnails;

/** Settings of the app that the thumbnail cache needs. */
public interface ThumbnailConfigHelper {
    /** Thumbnails of one page of a list: the size of the download backlog and memory cache. */
    int getBaseSize();

    boolean isLowMemory();

    /** How many thumbnail downloads run at once. */
    int getCacheCount();

    void setPoolSize(int size);

    int getDefaultWidth();

    int getDefaultHeight();

    /** The app's folder below the storage root, where previews are kept. */
    String getCacheDirectory();

    /** Below 10 video frames are taken with the old capture-frame call. */
    int getScreenWidth();

    int getScreenHeight();

    /** The name of the MediaStore thumbnail kind (for example MINI_KIND). */
    String getCacheKeyPrefix();
}
