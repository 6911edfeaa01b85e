package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;

import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;

/**
 * Creates the action that shows the info of a shared playlist, album or video collection.
 */
public interface RetrieveSharedPlaylistInfoActionFactory {
    FileAction create(Context context);
}
