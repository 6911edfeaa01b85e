package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

/**
 * Creates a delete action bound to one activity.
 */
public interface DeleteFileActionFactory {
    DeleteFileAction create(Activity activity);
}
