package com.bridato.syncdrive.android.model.configuration;

import com.minonia.storage.configuration.PathsConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maps each PathsConfig getter to an ApiConfigManager value. Nothing is cached, so each call
 * returns the manager's current value.
 */
@Singleton
public class PathsConfigHelper implements PathsConfig {

    private final ApiConfigManager apiConfigManager;

    @Inject
    public PathsConfigHelper(ApiConfigManager apiConfigManager) {
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public final String getBasePath() {
        return apiConfigManager.getLocalIncludePathsPictures();
    }

    @Override
    public final String getCachePath() {
        return apiConfigManager.getLocalExcludePathsPictures();
    }

    @Override
    public final String getDownloadPath() {
        return apiConfigManager.getLocalIncludePathsVideos();
    }

    @Override
    public final String getUploadPath() {
        return apiConfigManager.getLocalExcludePathsVideos();
    }

    @Override
    public final String getThumbnailPath() {
        return apiConfigManager.getLocalIncludePathsMusic();
    }

    @Override
    public final String getTempPath() {
        return apiConfigManager.getLocalExcludePathsMusic();
    }

    @Override
    public final String getExportPath() {
        return apiConfigManager.getLocalIncludePathsDocuments();
    }

    @Override
    public final String getBackupPath() {
        return apiConfigManager.getLocalExcludePathsDocuments();
    }

    @Override
    public final String getHomePath() {
        return apiConfigManager.getDownloadFolder();
    }

    @Override
    public final String getSharedPath() {
        return apiConfigManager.getDocumentExtensions();
    }
}
