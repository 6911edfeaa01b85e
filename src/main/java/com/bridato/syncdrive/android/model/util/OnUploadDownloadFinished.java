package com.bridato.syncdrive.android.model.util;

/**
 * Told when a run of uploads or downloads has finished. The holders keep a slot for it; nothing
 * calls it yet.
 */
public interface OnUploadDownloadFinished {
}
