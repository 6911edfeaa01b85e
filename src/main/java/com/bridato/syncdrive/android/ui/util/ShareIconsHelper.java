package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;

import javax.inject.Inject;

/**
 * Icons of shared items, picked from the extension of the shared file.
 */
public class ShareIconsHelper {

    @Inject
    public ShareIconsHelper() {
    }

    /** The icon for a file with this extension, or for a folder; defaultIcon when not known. */
    public int getIconForExtension(String extension, int defaultIcon, boolean folder) {
        if (folder) {
            return R.drawable.folder_icon;
        }
        return SyncDrive.getFileIcon(extension, defaultIcon);
    }

    public int getIconResId(String extension, int defaultIcon, boolean folder) {
        return getIconForExtension(extension, defaultIcon, folder);
    }
}
