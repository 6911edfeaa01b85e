/*
 * Contract for building a NewPlaylistTask from a playlist's name, description, song ids, owner and
 * shared flag, plus the callback that receives the result.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;

public interface NewPlayListTaskFactory {

    NewPlaylistTask createTask(String name,
                               String description,
                               String[] songs, String owner, boolean isShared,
                               GuiCallback<String[]> playlistIntentCallback);
}
