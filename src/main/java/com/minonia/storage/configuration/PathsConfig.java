package com.minonia.storage.configuration;

/**
 * Configured path rules for the local file scan. Each rule string is a comma-separated list:
 * "//x" below every storage root, "//x/." directly in that folder, "*.ext" by extension, anything
 * else as a part of the path.
 */
public interface PathsConfig {
    String getPicturesIncludeRules();

    String getPicturesExcludeRules();

    String getVideosIncludeRules();

    String getVideosExcludeRules();

    String getMusicIncludeRules();

    String getMusicExcludeRules();

    String getDocumentsIncludeRules();

    String getDocumentsExcludeRules();

    /**
     * The folder that follows a storage root in the app's download area.
     */
    String getStorageRootPaths();

    /**
     * The comma-separated document extensions the scan picks up.
     */
    String getFileExtensions();
}
