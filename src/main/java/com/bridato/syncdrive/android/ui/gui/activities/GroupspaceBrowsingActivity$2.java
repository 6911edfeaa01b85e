package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager;

/**
 * Only onEnd acts. Errors leave the title unchanged.
 */
class GroupspaceBrowsingActivity$2 implements IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback {

    final GroupspaceBrowsingActivity activity;

    GroupspaceBrowsingActivity$2(final GroupspaceBrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(final String transactionId, final IPDGroupspaceKey key, final PDStorageManagerException exception) {
        //NOT USED
    }

    @Override
    public void onProgress(final String transactionId, final IPDGroupspaceKey item, final IPDStorageProgressInfo progressInfo) {
        //NOT USED
    }

    @Override
    public void onEnd(final String transactionId, final IPDGroupspaceItem item) {
        // The item must be a groupspace item, or this throws ClassCastException.
        final IPDGroupspaceItem groupspaceItem = (IPDGroupspaceItem) item;
        if (activity.currentItem != null) {
            activity.currentItem.set(groupspaceItem);
            // The name is stored before the title update is posted, so the runnable sees the new
            // value.
            activity.repositoryName = groupspaceItem.getName();
            // setTitle touches views, so it is posted to the UI thread.
            activity.runOnUiThread(new GroupspaceBrowsingActivity$2$1(this));
        }
    }

    @Override
    public void onStart(final String transactionId, final IPDGroupspaceKey key) {
        //NOT USED
    }
}
