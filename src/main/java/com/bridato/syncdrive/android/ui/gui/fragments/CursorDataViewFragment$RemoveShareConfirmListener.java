/*
 * Handles the confirmation button for removing a share. On click it builds a ShareRequestTask from
 * the fragment's share manager and the captured result handler. It runs the task with one
 * remove-share parameter carrying the item's content token, then sends an instrumentation action.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.cloudshare.ShareRequestTask;
import com.minonia.cloudshare.ShareRequest;
import com.minonia.cloudshare.ShareRequestParams;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;

class CursorDataViewFragment$RemoveShareConfirmListener implements DialogInterface.OnClickListener {
    final CursorDataViewFragment fragment;
    final ShareResultHandler handler;
    final AbstractCursorDescriptionItem contentItem;

    CursorDataViewFragment$RemoveShareConfirmListener(CursorDataViewFragment fragment, ShareResultHandler handler, AbstractCursorDescriptionItem contentItem) {
        this.fragment = fragment;
        this.handler = handler;
        this.contentItem = contentItem;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // A fresh task is created for every click; the handler supplied at construction, not this
        // listener, reacts to success or failure.
        ShareRequestTask task = new ShareRequestTask(this.fragment.mLog, new ShareRequest(this.fragment.mShareManager, this.handler));
        // The which argument is not checked, so whichever button this listener is attached to
        // starts the removal.
        ShareRequestParams[] params = new ShareRequestParams[]{ShareRequestParams.removeShare(this.contentItem.getContentToken())};
        task.execute(params);
        this.fragment.mInstrumentationManager.sendAction("RemoveShare");
    }
}
