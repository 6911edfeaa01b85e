package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

/**
 * Creates an upload action bound to one activity.
 */
public interface UploadFileActionFactory {
    UploadFileAction create(Activity activity);
}
