/*
 * A background task that asks the playlist manager for a shared playlist, identified by server,
 * share uid and location, and passes its total count to a GUI callback. doInBackground runs the
 * fetch, which stores any model or auth exception in the error field. onPostExecute then reports
 * either the count or the error.
 */
package com.bridato.syncdrive.android.model.cloudshare;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.auth.AuthModelException;
import com.minonia.util.Log;

public class SharedPlaylistTotalCountTask extends AsyncTask {

    private final String server;
    private final String shareUid;
    private final String shareLocation;
    private final PlaylistManager playlistManager;
    private final AbstractGuiCallback<Integer> callback;
    /**
     * Written by fetchTotalCount on the background side and read in onPostExecute, which runs
     * after it.
     */
    private Exception error;

    /**
     * Instantiates a new task retrieving the total count of a shared playlist.
     *
     * @param log
     *            the log
     * @param playlistManager the manager retrieving the total count
     * @param callback the callback to receive the count

     */
    public SharedPlaylistTotalCountTask(String server, String shareUid, String shareLocation, Log log, PlaylistManager playlistManager, AbstractGuiCallback<Integer> callback) {
        super(log);
        this.server = server;
        this.shareUid = shareUid;
        this.shareLocation = shareLocation;
        this.playlistManager = playlistManager;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchTotalCount();
    }

    @Override
    public void onPostExecute(Object object) {
        Integer count = (Integer) object;
        // A null count with no stored error still goes to onError, which is then passed null.
        if (error != null || count == null) {
            callback.onError(error);
        } else {
            callback.onSuccess(count);
        }
    }

    private Integer fetchTotalCount() {
        Integer count = null;
        PlaylistDefinitionParameters definitionParams = new PlaylistDefinitionParameters();
        definitionParams.setServer(server);
        definitionParams.setShareUid(shareUid);
        definitionParams.setShareLocation(shareLocation);
        // Only one item starting at 1 is requested, sorted by versionCreated in descending order;
        // only the total count of the response is used.
        definitionParams.setCount(1);
        definitionParams.setStart(1);
        SortInfoDto sort = new SortInfoDto();
        sort.setField("versionCreated");
        sort.setSortType("desc");
        definitionParams.setSort(sort);
        try {
            count = playlistManager.getPlaylist(definitionParams, true).getTotalCount();
        } catch (ModelException e) {
            // Either exception leaves count null, so onPostExecute takes the error path.
            error = e;
        } catch (AuthModelException e) {
            error = e;
        }
        return count;
    }
}
