/*
 * Handles the outcome of a remove request started from the share's remove dialog. onPreExecute
 * creates and shows a fresh progress dialog, and onFail dismisses it and posts a failure toast.
 * onSuccess turns the dialog into a share-removed message, may start clearing the share's local
 * contacts and groups, broadcasts SHARE_UPDATE_ACTION and finishes the activity.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.Intent;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;

class ShareDetailFragment$RemoveShareResultHandler implements ShareResultHandler {
    /**
     * Activity captured when the remove item was chosen; onPreExecute and onFail use it even if
     * the fragment has detached since.
     */
    final Activity activity;
    final AbstractCursorDescriptionItem item;
    final ShareDetailFragment fragment;

    ShareDetailFragment$RemoveShareResultHandler(final ShareDetailFragment shareDetailFragment, final Activity activity, final AbstractCursorDescriptionItem aItem) {
        fragment = shareDetailFragment;
        this.activity = activity;
        item = aItem;
    }

    @Override
    public void onFail(final ShareModelException exception) {
        fragment.mDialogFactory.dismissDialogOnUiThread(activity, fragment.progressDialog);
        ShareDetailFragment$RemoveShareResultHandler$FailureToastRunnable showFailure = new ShareDetailFragment$RemoveShareResultHandler$FailureToastRunnable(this);
        activity.runOnUiThread(showFailure);
    }

    @Override
    public void onPreExecute() {
        // A new dialog replaces progressDialog before it is shown, so the later dismissal or
        // pending message applies to this one.
        fragment.createDialog();
        fragment.mDialogFactory.showDialogOnUiThread(activity, fragment.progressDialog);
    }

    @Override
    public void onSuccess(final ShareRequestResult shareRequestResult) {

        // Success looks the activity up again. Without one it does nothing: no message, cleanup,
        // broadcast or finish.
        final Activity adjustedActivity = fragment.getActivity();
        if (adjustedActivity != null) {
            fragment.mDialogFactory.setPendingDialog(adjustedActivity, fragment.progressDialog, null, R.string.share_removed);
            if (adjustedActivity.getResources().getBoolean(R.bool.delete_share_contacts_on_remove)) {
                // delete the removed share's contacts and groups off the UI thread
                new Thread(new ShareDetailFragment$RemoveShareResultHandler$DeleteContactsRunnable(this, adjustedActivity)).start();
            }
            adjustedActivity.sendBroadcast(new Intent(ShareDetailFragment.SHARE_UPDATE_ACTION));
            adjustedActivity.finish();
        }
    }
}
