/*
 * Receives the outcome of a remove-share request for one item. Before the request it shows the
 * fragment's loading dialog; on failure it dismisses that dialog and posts a failure toast to the
 * UI thread. On success, if the fragment is still attached, it changes the pending dialog to a
 * success message and may delete the share's contacts on a new thread. It then removes the item
 * from the adapter or reloads the list.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;

class CursorDataViewFragment$RemoveShareResultHandler implements ShareResultHandler {
    final CursorDataViewFragment fragment;
    final Activity activity;
    final AbstractCursorDescriptionItem contentItem;

    CursorDataViewFragment$RemoveShareResultHandler(CursorDataViewFragment fragment, Activity activity, AbstractCursorDescriptionItem contentItem) {
        this.fragment = fragment;
        this.activity = activity;
        this.contentItem = contentItem;
    }

    @Override
    public void onSuccess(ShareRequestResult result) {
        // The current activity is read fresh here; the activity captured at construction is used
        // only by onFail and onPreExecute.
        Activity currentActivity = this.fragment.getActivity();
        if (currentActivity != null) {
            this.fragment.mDialogFactory.setPendingDialog(currentActivity, this.fragment.dialog, null, R.string.remove_share_succeeded);
            this.fragment.mDialogFactory.dismissPendingDialog(true);
            // Contact cleanup depends on a boolean resource, and it runs on its own thread so the
            // provider deletes stay off this callback.
            if (currentActivity.getResources().getBoolean(R.bool.delete_shared_contacts)) {
                (new Thread(new CursorDataViewFragment$RemoveShareResultHandler$DeleteContactsRunnable(this, currentActivity))).start();
            }
        }

        // take the removed item out of the list if it is still shown
        int position;
        if (this.fragment.adapter != null) {
            // A -1 index, returned when the item is absent or when there is no adapter, selects
            // the reload branch below.
            position = this.fragment.adapter.indexOfItem(this.contentItem);
        } else {
            position = -1;
        }

        // When the item is not in the adapter, or there is no adapter, the list is reloaded
        // instead and itemRemoved is set to false.
        if (position != -1) {
            if (this.fragment.adapter != null) {
                this.fragment.adapter.removeItem(position);
                this.fragment.itemRemoved = true;
            }
        } else {
            this.fragment.onRefresh();
            this.fragment.itemRemoved = false;
        }

    }

    @Override
    public void onFail(ShareModelException e) {
        this.fragment.mDialogFactory.dismissDialogOnUiThread(this.activity, this.fragment.dialog);
        CursorDataViewFragment$RemoveShareResultHandler$FailureToastRunnable showFailure = new CursorDataViewFragment$RemoveShareResultHandler$FailureToastRunnable(this);
        this.activity.runOnUiThread(showFailure);
    }

    @Override
    public void onPreExecute() {
        // showLoadingDialog runs first, and then the fragment's dialog field is shown on the UI
        // thread. onSuccess and onFail both act on that same field.
        this.fragment.showLoadingDialog();
        this.fragment.mDialogFactory.showDialogOnUiThread(this.activity, this.fragment.dialog);
    }
}
