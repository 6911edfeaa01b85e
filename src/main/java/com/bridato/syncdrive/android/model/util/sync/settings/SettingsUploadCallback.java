/*
 * Takes the result of one setting's content upload and hands control back to SettingsUploadTask
 * for the next item. onError passes the failed setting with the error flag so the task can handle
 * it first. onResult reads the cloud fields from the result bundle, branches on
 * id_duplicate_cloud, and then continues with no error. Both pass disconnect true, so the task
 * clears the settings folders before its next item. Start, finish and status-list callbacks do
 * nothing.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestStatus;
import com.minonia.p2p.containers.settings.Application;
import com.minonia.p2p.containers.settings.Bookmark;
import com.minonia.p2p.containers.settings.Ringtone;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.containers.settings.SettingsBase;
import com.minonia.p2p.containers.settings.Wallpaper;

import java.util.ArrayList;

class SettingsUploadCallback implements SettingsManager.SettingsOperationListener {
    final SettingsUploadTask parentTask;
    /**
     * The full settings object, handed back unchanged so the task can use it for later items and
     * for the final backup.
     */
    final Settings settings;
    /**
     * The setting this upload carried; onError hands it back as the failed item.
     */
    final SettingsBase base;

    SettingsUploadCallback(final SettingsUploadTask parentTask,
                     final Settings settings,
                           final SettingsBase base) {
        this.parentTask = parentTask;
        this.settings = settings;
        this.base = base;
    }

    @Override
    public final void onError(final int error) {
        // Passing true for both flags together with base makes the task clear the settings folders
        // and run its per-type handling for this setting before polling the next item.
        parentTask.uploadNextPendingSetting(settings, true,true, base);
    }

    @Override
    public final void onStatusList(final ArrayList<SettingsRequestStatus> statusList) {}

    @Override
    public final void onResult(final Bundle result) {
        SettingsBase aSetting = base;
        Settings settings = this.settings;
        // result must not be null; a missing String key reads as null, a missing long as 0 and a
        // missing boolean as false, so an absent id_duplicate_cloud takes the else branch.
        String contentToken = result.getString("content_token_cloud");
        String downloadUrl = result.getString("download_url_cloud");
        boolean isInRoot = result.getBoolean("id_duplicate_cloud");

        new StringBuilder("updateSettingsContentAfterUpload : Content Token : ").append(contentToken);
        if (isInRoot) {
            // fileName stays null when no type branch sets it, and buildUrl is then called with
            // null; buildUrl runs only when aSetting is not null.
            String fileName = null;
            if(aSetting != null) {
                if (aSetting instanceof Ringtone) {
                    if (!TextUtils.isEmpty(null)
                            && ((String) null).contains("/")) {
                        fileName = ((String) null).substring(((String) null).lastIndexOf("/"));
                    }
                } else if (aSetting instanceof Wallpaper) {
                    if (!TextUtils.isEmpty(null)
                            && ((String) null).contains("/")) {
                        fileName = ((String) null).substring(((String) null).lastIndexOf("/"));
                    }
                } else if (aSetting instanceof Bookmark) {
                    if(!TextUtils.isEmpty(null)
                            && ((String) null).contains("/")) {
                        fileName = ((String) null).substring(((String) null).lastIndexOf("/"));
                    }
                } else if (aSetting instanceof Application) {
                    if (!TextUtils.isEmpty(null)
                            && ((String) null).contains("/")) {
                        fileName = ((String) null).substring(((String) null).lastIndexOf("/"));
                    }
                }
                final String extendedUrl = parentTask.uploadManager.settingsManager.buildUrl(fileName);
            }
            // Both branches end by continuing with disconnect true and no error flag, so the next
            // item is taken with no error handling for this one.
            parentTask.uploadNextPendingSetting(settings, true, false, null);
        } else {
            String itemFileId = result.getString("item_file_id");
            String checksum = result.getString("checksum_cloud");
            isInRoot = result.getBoolean("id_duplicate_cloud");
            contentToken = result.getString("content_token_cloud");
            downloadUrl = result.getString("download_url_cloud");
            // id_cloud is checked first; item_file_id counts toward toUpdate only when id_cloud is
            // empty.
            String id = result.getString("id_cloud");
            String path = result.getString("id_path_cloud");
            long fileSize = result.getLong("size_cloud");
            if (aSetting != null) {
                if (aSetting instanceof Ringtone) {
                    // toUpdate becomes true if any of the content token, download URL, id or item
                    // file id, or path is non-empty; the four type branches run the same checks.
                    boolean toUpdate = false;
                    if (!TextUtils.isEmpty(contentToken)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(id)) {
                        toUpdate = true;
                    } else if (!TextUtils.isEmpty(itemFileId)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        toUpdate = true;
                    }
                } else if (aSetting instanceof Wallpaper) {
                    boolean toUpdate = false;
                    if (!TextUtils.isEmpty(contentToken)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(id)) {
                        toUpdate = true;
                    } else if (!TextUtils.isEmpty(itemFileId)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        toUpdate = true;
                    }
                } else if (aSetting instanceof Bookmark) {
                    boolean toUpdate = false;
                    if (!TextUtils.isEmpty(contentToken)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(id)) {
                        toUpdate = true;
                    } else if (!TextUtils.isEmpty(itemFileId)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        toUpdate = true;
                    }
                } else if (aSetting instanceof Application) {
                    boolean toUpdate = false;
                    if (!TextUtils.isEmpty(contentToken)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(id)) {
                        toUpdate = true;
                    } else if (!TextUtils.isEmpty(itemFileId)) {
                        toUpdate = true;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        toUpdate = true;
                    }
                }
            }

            parentTask.uploadNextPendingSetting(settings, true, false, null);
        }

    }

    @Override
    public final void onStart() {}

    @Override
    public final void onFinish() {}

}
