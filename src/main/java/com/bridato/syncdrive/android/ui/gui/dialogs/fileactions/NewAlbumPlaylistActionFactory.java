package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

/**
 * Creates an action that makes a new album or playlist, bound to one activity.
 */
public interface NewAlbumPlaylistActionFactory {
    NewAlbumPlaylistAction create(Activity activity);
}
