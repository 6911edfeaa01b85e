package com.minonia.mct.sdk.interfaces;

import android.graphics.Bitmap;

import com.minonia.mct.sdk.content.extraction.messages.MessageType;

/**
 * Told how a content transfer or a message backup goes. Each callback does nothing unless the
 * listener overrides it, so a listener takes only the events it needs.
 */
public interface ContentProgress {

    /** Messages of the type are being downloaded; percentage from 0 to 100. */
    default void onDownloadProgress(MessageType messageType, int percentage) {
    }

    /** The backup of the message type ended; status true when it succeeded. */
    default void onSyncStatus(MessageType messageType, boolean status) {
    }

    /** A transfer with the device on the given network started. */
    default void onStarted(String ssid) {
    }

    /** current of total items transferred. */
    default void onProgress(String ssid, long current, long total) {
    }

    /** The item in transfer, with its thumbnail (may be null) and how to show it. */
    default void onItemProgress(String ssid, long current, long total, boolean finished, boolean shouldBlur,
            boolean shouldCompress, Bitmap thumbnail, String name) {
    }
}
