/*
 * Declares playlist operations: adding one item, or several item uids, to an album given by URL
 * and uid; updating items; and reading one playlist node. Each may throw ModelException or
 * AuthModelException.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dvext.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.auth.AuthModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;

/**
 * Implemented by PlaylistManagerImpl.
 */
public interface PlaylistManager {

    void addPlaylistItem(String albumUrl, String albumUid, String itemType) throws ModelException, AuthModelException;

    void addPlaylistItems(String albumUrl, String albumUid, String type, String[] itemuids) throws ModelException, AuthModelException;

    /**
     * Takes a URI and a flag as well as the item uids; what they change is left to the
     * implementation.
     */
    void updatePlaylistItems(String albumUrl, String albumUid, String[] itemuids, String theURI, boolean flag) throws ModelException, AuthModelException;

    PlaylistNode getPlaylist(PlaylistDefinitionParameters parameters, boolean isAndroidDefaultPlaylist) throws ModelException, AuthModelException;
}
