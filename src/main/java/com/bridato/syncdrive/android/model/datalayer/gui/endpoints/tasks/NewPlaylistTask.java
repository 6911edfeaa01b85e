/*
 * Creates or updates a playlist through the playlist manager and reports the submitted item ids,
 * or an error, to a GUI callback. onPreExecute registers this task on the callback. The background
 * step clears that registration and calls updatePlaylistItems. onPostExecute chooses onSuccess or
 * onError depending on whether the result is null. Both model failures and auth failures end up as
 * a ModelException in error.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.auth.AuthModelException;
import com.minonia.util.Log;

public class NewPlaylistTask extends AsyncTask<Void, Void, String[]> {

    private final PlaylistManager playlistManager;

    private final String playlistName;

    private final String description;

    private final String[] itemIds;

    private final String parentId;

    private final GuiCallback<String[]> callback;

    private final boolean shared;

    /**
     * Stays null unless createPlaylist catches a failure.
     */
    private ModelException error = null;

    public NewPlaylistTask(
            final Log log,
            final PlaylistManager playlistManager, final String name, final String description,
            final  String[] ids, final String parent, final boolean isShared,
            final GuiCallback<String[]> callback) {
        super(log);
        this.playlistManager = playlistManager;
        this.playlistName = name;
        this.description = description;
        this.itemIds = ids;
        this.parentId = parent;
        this.callback = callback;
        this.shared = isShared;
    }

    @Override
    protected void onPreExecute() {
        // The callback is required, because every phase uses it without a null check.
        callback.setTask(this);
    }

    @Override
    protected void onPostExecute(String[] playlistitemIds) {
        // A null result means failure; error holds the cause when one was caught.
        if (playlistitemIds == null) {
            callback.onError(error);
        } else {
            callback.onSuccess(playlistitemIds);
        }
    }

    @Override
    protected String[] doInBackground(Void[] params) {
        return createPlaylist();
    }

    private String[] createPlaylist() {
        // The result is the same ids array that was passed in, not a value from the manager; a
        // null itemIds is therefore reported through onError with a null error.
        String[] playlistItemIds = itemIds;
        try {
            // The cast fixes the type of the null argument, so the AsyncTask form of setTask is
            // called.
            callback.setTask((AsyncTask<Void, Void, String[]>) null);
            playlistManager.updatePlaylistItems(playlistName, description,
                    itemIds, parentId, shared);
        } catch (ModelException e) {
            error = e;
            playlistItemIds = null;
        } catch (AuthModelException e) {
            // Auth failures are rewrapped with their code, message and cause, so the callback only
            // ever sees ModelException.
            error = new ModelException(e.getCode(), e.getMessage(), e.getException());
            playlistItemIds = null;
        }
        return playlistItemIds;
    }
}
