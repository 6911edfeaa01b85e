package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

import com.minonia.containers.GroupDescriptionItem;

/**
 * Creates an action that changes the content of one album (isAlbum true) or playlist.
 */
public interface UpdatePlaylistsAlbumsActionFactory {
    UpdatePlaylistsAlbumsAction create(Activity activity, GroupDescriptionItem groupDescriptionItem, boolean isAlbum);
}
