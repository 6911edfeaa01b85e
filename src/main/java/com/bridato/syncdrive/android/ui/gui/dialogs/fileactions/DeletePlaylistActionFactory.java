package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

/**
 * Creates a playlist delete action bound to one activity.
 */
public interface DeletePlaylistActionFactory {
    DeletePlaylistAction create(Activity activity);
}
