package com.bridato.syncdrive.android.model.p2p.contenttransfer.util;

import java.io.File;

/**
 * Device and formatting helpers of the content transfer screens.
 */
public interface IMobileContentTransferUtils {

    String getCurrentSsid();

    String getLocalIpAddress();

    long getAvailableBytes(File root);

    String formatDuration(long durationInMs);
}
