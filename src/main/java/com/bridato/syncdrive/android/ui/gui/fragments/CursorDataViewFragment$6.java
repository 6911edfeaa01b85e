/*
 * Runs a share or unshare request for one item off the UI thread and then updates the fragment.
 * doInBackground delegates to performShareChange, which calls unshareContent or shareContent on
 * the fragment's share manager with the item's content token, as the unshare flag decides.
 * onPostExecute receives the resulting Boolean, and on success refreshes the share adapter and
 * reloads the fragment's data before showing a toast.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.util.Log;

class CursorDataViewFragment$6 extends AsyncTask<Object, Void, Object> {
    final CursorDataViewFragment fragment;
    final boolean unshare;
    final ShareDescriptionItem item;

    CursorDataViewFragment$6(CursorDataViewFragment fragment, Log log, boolean unshare, ShareDescriptionItem item) {
        super(log);
        this.fragment = fragment;
        this.unshare = unshare;
        this.item = item;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return performShareChange();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast and later unboxing cannot fail because performShareChange returns only a
        // Boolean from Boolean.valueOf, never null.
        Boolean success = (Boolean) result;
        // Read after the background change has run, so the toast reports the sharing state the
        // item has once the change is done.
        boolean allowSharing = this.fragment.isSharingAllowed(this.item);
        if (success.booleanValue()) {
            this.fragment.shareAdapter.indexOfItem(this.item);
            this.fragment.shareAdapter.refresh();
            this.fragment.reloadData();
            // Toasts are skipped when getActivity() returns null, which happens once the fragment
            // is detached before the task finishes.
            if (this.fragment.getActivity() != null) {
                if (allowSharing) {
                    this.fragment.mToastFactory.makeText(R.string.share_enabled, 1).show();
                } else {
                    this.fragment.mToastFactory.makeText(R.string.share_disabled, 1).show();
                }
            }
        } else if (this.fragment.getActivity() != null) {
            this.fragment.mToastFactory.makeText(R.string.share_change_failed, 1).show();
        }
    }

    private Boolean performShareChange() {
        Boolean sucess;
        // A ShareModelException from either call becomes false instead of propagating, so a failed
        // request ends in the share_change_failed toast.
        try {
            if (this.unshare) {
                sucess = Boolean.valueOf(this.fragment.mShareManager.unshareContent(this.item.getContentToken()));
            } else {
                sucess = Boolean.valueOf(this.fragment.mShareManager.shareContent(this.item.getContentToken()));
            }
        } catch (ShareModelException e) {
            e.getMessage();
            sucess = Boolean.valueOf(false);
        }
        return sucess;
    }
}
