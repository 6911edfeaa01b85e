/*
 * List-load callback for a PictureViewActivity. When a loaded container has at least one result,
 * the first result is cast to MediaDescriptionItem and passed to access$5400, while a null or
 * empty container is ignored. On error, the error layout is posted to the UI thread before the
 * base class's onError runs.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.MediaDescriptionItem;
import com.minonia.util.Log;

class PictureViewActivity$7 extends AbstractListGuiCallback {
    final PictureViewActivity activity;

    PictureViewActivity$7(PictureViewActivity this$0, Log log) {
        super(log);
        activity = this$0;
    }

    @Override
    public final void onContainerLoaded(Object queryReturn) {
        DescriptionContainer songContainer = (DescriptionContainer) queryReturn;
        if (songContainer != null && !songContainer.getResultList().isEmpty()) {
            PictureViewActivity.access$5400(this.activity, (MediaDescriptionItem) songContainer.getResultList().get(0));
        }
    }

    @Override
    public final void onError(Exception e) {
        e.getMessage();
        this.activity.runOnUiThread(this.activity.showErrorLayoutRunnable);
        super.onError(e);
    }
}
