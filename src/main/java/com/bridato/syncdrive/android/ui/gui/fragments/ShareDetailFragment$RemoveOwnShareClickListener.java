/*
 * Remove button of the confirmation dialog for a share owned by me. A click sends a deleteShare
 * request for the item's content token and records the "RemoveShare" instrumentation page.
 * Progress, success and failure go to the handler that onOptionsItemSelected supplies, a
 * RemoveShareResultHandler.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.cloudshare.ShareRequestTask;
import com.minonia.cloudshare.ShareRequest;
import com.minonia.cloudshare.ShareRequestParams;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;

class ShareDetailFragment$RemoveOwnShareClickListener implements DialogInterface.OnClickListener {
    final AbstractCursorDescriptionItem item;
    final ShareResultHandler handler;
    final ShareDetailFragment fragment;

    ShareDetailFragment$RemoveOwnShareClickListener(final ShareDetailFragment shareDetailFragment, final ShareResultHandler shareResultHandler, final AbstractCursorDescriptionItem aItem) {
        fragment = shareDetailFragment;
        handler = shareResultHandler;
        item = aItem;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // A plain ShareRequestTask is used, so the outcome reaches the handler even if the
        // fragment detaches in the meantime.
        new ShareRequestTask(fragment.mLog, new ShareRequest(fragment.mShareManager, handler)).execute(ShareRequestParams.deleteShare(item.getContentToken()));
        fragment.mInstrumentationManager.startPage("RemoveShare");
    }
}
