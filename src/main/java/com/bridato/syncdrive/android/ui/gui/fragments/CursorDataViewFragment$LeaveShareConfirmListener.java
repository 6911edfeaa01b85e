/*
 * Handles the confirmation button for leaving a share. On click it builds a ShareRequestTask
 * around the fragment's share manager and the result handler given at construction. It runs the
 * task with a single leave-share parameter keyed by the item's content token, then records an
 * instrumentation action.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.cloudshare.ShareRequestTask;
import com.minonia.cloudshare.ShareRequest;
import com.minonia.cloudshare.ShareRequestParams;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;

class CursorDataViewFragment$LeaveShareConfirmListener implements DialogInterface.OnClickListener {
    final CursorDataViewFragment fragment;
    final ShareResultHandler handler;
    final AbstractCursorDescriptionItem contentItem;

    CursorDataViewFragment$LeaveShareConfirmListener(CursorDataViewFragment fragment, ShareResultHandler handler, AbstractCursorDescriptionItem contentItem) {
        this.fragment = fragment;
        this.handler = handler;
        this.contentItem = contentItem;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // A new task and request are built on each click, and the handler supplied at construction
        // receives the outcome.
        ShareRequestTask task = new ShareRequestTask(this.fragment.mLog, new ShareRequest(this.fragment.mShareManager, this.handler));
        // The which argument is ignored, so any dialog button wired to this listener triggers the
        // request.
        ShareRequestParams[] params = new ShareRequestParams[]{ShareRequestParams.leaveShare(this.contentItem.getContentToken())};
        task.execute(params);
        this.fragment.mInstrumentationManager.sendAction("RemoveShare");
    }
}
