/*
 * Runs a favorite change for a list of items on a background task. It totals the bytes that
 * not-yet-favorite items would add, asks the remote file manager whether the account can take
 * them, then flips the flag on each item whose state differs. The list cache is invalidated after
 * every run, and the GUI callback is bound to the task before it starts and unbound when it
 * answers.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFileManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.manager.ListCacheManager;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.List;

/**
 * Marks (or unmarks) items as favorites, once the account has the space a favorite needs; reports
 * how many were changed, or the error.
 */
public class FavoriteAsyncTask extends AsyncTask<Void, Void, Integer> {

    private final RemoteFileManager remoteFileManager;
    private final ListCacheManager listCacheManager;
    private final List<DescriptionItem> items;
    private final boolean favorite;
    private final GuiCallback<Object> callback;
    /**
     * Set by the background work and read in onPostExecute: either the space error or a
     * ModelException raised during the run.
     */
    private Exception lastException;

    public FavoriteAsyncTask(Log log, RemoteFileManager remoteFileManager, ListCacheManager listCacheManager,
            List<DescriptionItem> items, boolean favorite, GuiCallback<Object> callback) {
        super(log);
        this.remoteFileManager = remoteFileManager;
        this.listCacheManager = listCacheManager;
        this.items = items;
        this.favorite = favorite;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.setTask(this);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int changed = 0;
        try {
            // Only items not yet favorite add their size; for example sizes 10, 20 and 30 with the
            // 20 already favorite give 40 bytes. The total is only checked when marking.
            long bytes = 0;
            for (DescriptionItem item : items) {
                bytes += item.isFavorite() ? 0 : item.getSize();
            }
            // A favorite takes space (markFavorite answers whether the account has that much left;
            // null when the usage is unknown).
            if (favorite && Boolean.FALSE.equals(remoteFileManager.markFavorite(bytes, true))) {
                // Only an explicit false stops the change; no item is touched and 0 is returned.
                lastException = new ModelException("err_not_enough_space");
                return 0;
            }
            for (DescriptionItem item : items) {
                // Only items whose flag differs are changed and counted, so items already in the
                // wanted state add nothing.
                if (item.isFavorite() != favorite) {
                    item.setFavorite(favorite);
                    changed++;
                }
            }
        } catch (ModelException e) {
            // The error is kept, the count reached so far is still returned, and the cache is
            // still invalidated below.
            lastException = e;
        }
        // The favorite lists changed.
        listCacheManager.invalidate();
        return changed;
    }

    @Override
    protected void onPostExecute(Integer changed) {
        // Unbound first, so the callback no longer refers to a finished task.
        callback.setTask(null);
        // Success when anything changed or there was no error: a run that changed nothing without
        // error reports 0 as success, a failed space check (0 changed, error set) reaches onError.
        if (changed > 0 || lastException == null) {
            callback.onSuccess(changed);
        } else {
            callback.onError(lastException);
        }
    }
}
