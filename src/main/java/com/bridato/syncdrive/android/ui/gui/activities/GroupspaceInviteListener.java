/*
 * Forwards the outcome of an SDK groupspace call to the activity as a success flag for
 * onInviteFinished.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper.SDKListenerGroupspace;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

class GroupspaceInviteListener implements SDKListenerGroupspace {
    /**
     * Must be assigned before either callback fires, since both methods dereference it.
     */
    GroupSpaceInviteActivity activity;

    @Override
    public final void onSuccess(IPDGroupspaceItem item) {
        activity.onInviteFinished(true);
    }

    @Override
    public final void onError(PDStorageManagerException exception) {
        activity.onInviteFinished(false);
    }

}
