/*
 * Deletes each playlist in the given list. The list cache is invalidated before each delete call.
 * The loop goes on after failures, so the result is false if any delete failed, and the error
 * reported is the last one caught.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.auth.AuthModelException;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class DeletePlaylistTask extends AsyncTask {
    private final GuiCallback<Boolean> callback;
    /**
     * Each new failure overwrites the previous one, so only the last is reported.
     */
    private ModelException error;
    private final ListCacheManager listCacheManager;
    private final PlaylistDefinitionManager playlistManager;
    private final ArrayList<PlaylistDefinitionParameters> parameters;

    @Override
    protected Object doInBackground(Object[] params) {
        return deletePlaylists();
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean result2 = (Boolean) result;
        if (result2.booleanValue()) {
            this.callback.onSuccess(result2);
        } else {
            this.callback.onError(this.error);
        }
    }

    /**
     * A null list becomes a list holding one null entry. deletePlaylists skips that entry, so the
     * task reports success without deleting anything.
     */
    private DeletePlaylistTask(Log log, PlaylistDefinitionManager playlistManager,
                               ListCacheManager cacheManager, PlaylistDefinitionParameters parameter,
                               ArrayList<PlaylistDefinitionParameters> parameters,
                               GuiCallback<Boolean> callback) {
        super(log);
        this.error = null;
        this.playlistManager = playlistManager;
        this.listCacheManager = cacheManager;
        if (parameters != null) {
            this.parameters = parameters;
        } else {
            this.parameters = new ArrayList();
            this.parameters.add(null);
        }
        this.callback = callback;
    }

    public DeletePlaylistTask(Log log, PlaylistDefinitionManager playlistManager,
                              ListCacheManager cacheManager,
                              ArrayList<PlaylistDefinitionParameters> parameters,
                              GuiCallback<Boolean> callback) {
        this(log, playlistManager, cacheManager, null, parameters, callback);
    }

    @Override
    protected void onPreExecute() {
        this.callback.setTask(this);
    }

    /**
     * Starts at true and becomes false on any ModelException or AuthModelException, while the
     * remaining entries are still processed.
     */
    private Boolean deletePlaylists() {
        Iterator<PlaylistDefinitionParameters> it = this.parameters.iterator();
        Boolean result = true;
        while (it.hasNext()) {
            try {
                PlaylistDefinitionParameters param = it.next();
                if (param == null) {
                    continue;
                }
                new ItemQueryDto().setFileName(param.getSpecificPlaylistUID());
                // The cache is cleared before the delete call, so it is cleared even when that
                // delete then fails.
                this.listCacheManager.invalidate();
                this.playlistManager.deletePlaylist(param);
            } catch (ModelException e) {
                this.error = e;
                result = false;
            } catch (AuthModelException e2) {
                // Auth failures are converted so the callback always receives a ModelException.
                this.error = new ModelException(e2.getCode(), e2.getMessage(), e2.getException());
                result = false;
            }
        }
        return result;
    }
}
