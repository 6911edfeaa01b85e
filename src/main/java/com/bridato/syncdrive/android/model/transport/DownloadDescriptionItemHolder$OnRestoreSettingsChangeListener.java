/*
 * Single callback that DownloadDescriptionItemHolder invokes only while a restore is in progress.
 */
package com.bridato.syncdrive.android.model.transport;

public interface DownloadDescriptionItemHolder$OnRestoreSettingsChangeListener {
    void onRestoreSettingsChanged();
}
