/*
 * Declares how callers obtain an UpdatePlaylistsAlbumsTask: they pass the per-request playlist,
 * album, item and query arguments and the callback, and implementations supply the shared
 * collaborators.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;

public interface UpdatePlaylistsAlbumsTaskFactory {
    UpdatePlaylistsAlbumsTask create(String parentId,
                              String albumId,
                              String playlistId,
                              String[] itemIds,
                              String containerId,
                              ListQueryDto query,
                              GuiCallback<String[]>callback);
}
