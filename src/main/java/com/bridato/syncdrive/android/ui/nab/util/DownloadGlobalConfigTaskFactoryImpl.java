/*
 * Injected once with the log and the configuration updater, it hands both to each new download
 * task along with the caller's handler, so callers only supply where the result message goes.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.os.Handler;

import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.minonia.util.Log;

import javax.inject.Inject;

public class DownloadGlobalConfigTaskFactoryImpl implements DownloadGlobalConfigTaskFactory {
    private final Log log;
    private final ApiConfigUpdater apiConfigUpdater;

    @Inject
    public DownloadGlobalConfigTaskFactoryImpl(Log log, ApiConfigUpdater apiConfigUpdater) {
        this.log = log;
        this.apiConfigUpdater = apiConfigUpdater;
    }

    @Override
    public DownloadGlobalConfigTask newDownloadGlobalConfigTask(Handler handler) {
        return new DownloadGlobalConfigTask(log, apiConfigUpdater, handler);
    }
}
