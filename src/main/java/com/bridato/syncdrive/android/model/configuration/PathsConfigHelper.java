/*
 * Exposes ApiConfigManager's local include and exclude path rules for pictures, videos, music and
 * documents through the storage PathsConfig interface. It also exposes the download folder and the
 * document extensions the same way. Every method forwards to the manager at call time, so nothing
 * is cached here and changes in the manager show up at once.
 */
package com.bridato.syncdrive.android.model.configuration;

import com.minonia.storage.configuration.PathsConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PathsConfigHelper implements PathsConfig {

    private final ApiConfigManager apiConfigManager;

    @Inject
    public PathsConfigHelper(ApiConfigManager apiConfigManager) {
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public final String getPicturesIncludeRules() {
        return apiConfigManager.getLocalIncludePathsPictures();
    }

    @Override
    public final String getPicturesExcludeRules() {
        return apiConfigManager.getLocalExcludePathsPictures();
    }

    @Override
    public final String getVideosIncludeRules() {
        return apiConfigManager.getLocalIncludePathsVideos();
    }

    @Override
    public final String getVideosExcludeRules() {
        return apiConfigManager.getLocalExcludePathsVideos();
    }

    @Override
    public final String getMusicIncludeRules() {
        return apiConfigManager.getLocalIncludePathsMusic();
    }

    @Override
    public final String getMusicExcludeRules() {
        return apiConfigManager.getLocalExcludePathsMusic();
    }

    @Override
    public final String getDocumentsIncludeRules() {
        return apiConfigManager.getLocalIncludePathsDocuments();
    }

    @Override
    public final String getDocumentsExcludeRules() {
        return apiConfigManager.getLocalExcludePathsDocuments();
    }

    @Override
    public final String getStorageRootPaths() {
        // Storage roots come from the download folder setting, the same value ApiConfigHelper
        // returns as its cache directory.
        return apiConfigManager.getDownloadFolder();
    }

    @Override
    public final String getFileExtensions() {
        return apiConfigManager.getDocumentExtensions();
    }
}
