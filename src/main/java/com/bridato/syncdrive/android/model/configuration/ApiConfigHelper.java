/*
 * Exposes ApiConfigManager settings through the auth ConfigHelper and ThumbnailConfigHelper
 * interfaces. Each getter reads the manager at call time, so a value changed there shows up on the
 * next call and nothing is cached here. setPoolSize is the only write, and it goes to the
 * manager's chunk size override.
 */
package com.bridato.syncdrive.android.model.configuration;

import com.minonia.auth.ConfigHelper;
import com.minonia.thumbnails.ThumbnailConfigHelper;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class ApiConfigHelper implements ConfigHelper, ThumbnailConfigHelper {

    protected final Log log;
    protected final ApiConfigUpdater configUpdater;
    protected final ApiConfigManager configManager;
    private final boolean tabletUi;

    @Inject
    public ApiConfigHelper(Log log, ApiConfigUpdater configUpdater, ApiConfigManager configManager,
                           @Named("tablet_ui") boolean tabletUi) {
        this.log = log;
        this.configUpdater = configUpdater;
        this.configManager = configManager;
        this.tabletUi = tabletUi;
    }

    @Override
    public final int getBaseSize() {
        // Takes the larger of the two page sizes, e.g. a pictures page size of 50 and a videos
        // page size of 30 give 50.
        return Math.max(configManager.getMyPicturesPageSize(), configManager.getMyVideosPageSize());
    }

    @Override
    public final boolean isLowMemory() {
        // Answers with the injected tablet_ui flag, which is fixed for the life of this singleton.
        return tabletUi;
    }

    @Override
    public final int getCacheCount() {
        return configManager.getChunkSizeOverride();
    }

    @Override
    public final void setPoolSize(int size) {
        // The value written here is what getCacheCount reads back, since both use the chunk size
        // override.
        configManager.setChunkSizeOverride(size);
    }

    @Override
    public final int getDefaultWidth() {
        return configManager.getDownloadSizeOverride();
    }

    @Override
    public final int getDefaultHeight() {
        return configManager.getTranscodeSizeOverride();
    }

    @Override
    public final String getCacheDirectory() {
        return configManager.getDownloadFolder();
    }

    @Override
    public final int getScreenWidth() {
        return configManager.getSdkVersion();
    }

    @Override
    public final int getScreenHeight() {
        return configManager.getStorageSizeOverride();
    }

    @Override
    public final String getCacheKeyPrefix() {
        return configManager.getTranscodeRecipeOverride();
    }
}
