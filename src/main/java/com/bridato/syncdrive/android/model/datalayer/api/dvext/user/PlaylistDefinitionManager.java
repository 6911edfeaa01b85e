package com.bridato.syncdrive.android.model.datalayer.api.dvext.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.auth.AuthModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;

/**
 * The user's playlists and albums (their definitions, not their items) in the cloud.
 */
public interface PlaylistDefinitionManager {

    /** A page (start, count) of the definitions of the given type; null when refused twice. */
    PlaylistDefinitions getPlaylistDefinitions(PlaylistDefinitionParameters parameters) throws ModelException, AuthModelException;

    /** Deletes the playlist named by the parameters' specific playlist uid. */
    void deletePlaylist(PlaylistDefinitionParameters parameters) throws ModelException, AuthModelException;
}
