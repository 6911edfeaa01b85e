package com.bridato.syncdrive.android.ui.adapters.groupspace;

import java.io.File;

/**
 * Listener whose success value is a File, plus a progress callback taking two long values.
 */
public interface CloudSdkHelper$SDKListenerUploadDownload extends CloudSdkHelper$SDKListener<File> {
    void onProgress(final long p0, final long p1);
}
