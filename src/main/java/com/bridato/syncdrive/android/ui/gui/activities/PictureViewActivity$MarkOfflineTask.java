/*
 * Background task that makes items available offline. It shows a progress dialog, hands the item
 * list to mOfflineAccessManager.downloadItems off the UI thread, then dismisses the dialog, resets
 * the current item's offline state and refreshes the options menu.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.List;

class PictureViewActivity$MarkOfflineTask extends AsyncTask {
    final PictureViewActivity activity;

    PictureViewActivity$MarkOfflineTask(PictureViewActivity activity, Log log) {
        super(log);
        this.activity = activity;
    }

    protected void onPreExecute() {
        this.activity.showProgressDialog(this.activity.getString(R.string.making_available_offline));
    }

    /**
     * Only the first list in params is downloaded.
     */
    private Void markItemsForOffline(List<DescriptionItem>... params) {
        long start = System.currentTimeMillis();
        this.activity.mOfflineAccessManager.downloadItems(params[0]);
        long elapsed = System.currentTimeMillis() - start;
        // Keep the progress dialog visible for at least half a second.
        if (elapsed < 500) {
            try {
                // If downloadItems took 120 ms, the thread sleeps 380 ms, and at 500 ms or more
                // there is no sleep. An interrupt ends the wait early and is not rethrown.
                Thread.sleep(500 - elapsed);
            } catch (InterruptedException e) {
            }
        }
        return null;
    }

    /**
     * The Object[] is cast to List[], so execute must be called with List arguments.
     */
    protected Object doInBackground(Object[] params) {
        return markItemsForOffline((List[]) params);
    }

    protected void onPostExecute(Object result) {
        this.activity.mDialogFactory.dismissDialogOnUiThread(this.activity.getActivity(), this.activity.progressDialog);
        // The state is reset before invalidateOptionsMenu so that the rebuilt menu reads the new
        // state.
        this.activity.currentItem.setOfflineAccessItemState(DescriptionItem.OfflineAccessItemState.UNDEFINED);
        this.activity.invalidateOptionsMenu();
    }
}
