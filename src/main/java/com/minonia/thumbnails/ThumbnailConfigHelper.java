package com.minonia.thumbnails;

/** Settings of the app that the thumbnail cache needs. */
public interface ThumbnailConfigHelper {
    /** The app's package name, the folder name of its previews. */
    String getPackageName();
}
