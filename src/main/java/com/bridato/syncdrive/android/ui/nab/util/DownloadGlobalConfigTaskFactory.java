package com.bridato.syncdrive.android.ui.nab.util;

import android.os.Handler;

/**
 * Builds the task that downloads the global configuration before a screen shows its pages.
 */
public interface DownloadGlobalConfigTaskFactory {

    DownloadGlobalConfigTask newDownloadGlobalConfigTask(Handler handler);
}
