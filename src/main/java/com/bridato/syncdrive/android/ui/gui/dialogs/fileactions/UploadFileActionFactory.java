package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;

/**
 * Creates an upload action bound to one context (an activity, or the application for syncs).
 */
public interface UploadFileActionFactory {
    UploadFileAction create(Context context);
}
