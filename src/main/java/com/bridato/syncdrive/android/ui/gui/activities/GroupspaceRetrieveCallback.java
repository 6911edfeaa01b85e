/*
 * Handles a groupspace retrieve by restarting the invite on the activity. On success it dismisses
 * any progress dialog, clears the refresh flags and the failure state, then invites the selected
 * recipients again against the returned item. On error it shows the ii message with the exception
 * text appended.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback;

import java.util.List;

class GroupspaceRetrieveCallback implements IPDGroupspaceStorageCallback {
    /**
     * Must be set before a callback arrives; all work is posted to this activity's UI thread.
     */
    GroupSpaceInviteActivity activity;

    @Override
    public void onEnd(String transactionId, IPDGroupspaceItem item) {
        IPDGroupspaceItem groupItem = item;
        showResult(groupItem, null);
    }

    @Override
    public void onProgress(String transactionId, IPDGroupspaceKey key, IPDStorageProgressInfo progressInfo) {
    }

    @Override
    public void onStart(String transactionId, IPDGroupspaceKey key) {
    }

    @Override
    public void onError(String transactionId, IPDGroupspaceKey key, PDStorageManagerException exception) {
        showResult(null, exception);
    }

    private void showResult(final IPDGroupspaceItem groupItem, final Exception exception) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissProgress();
                if (groupItem != null) {
                    List<Object> recipients = activity.detailsAdapter.getSelectedItems();
                    // Resetting both before inviting lets onInviteFinished show a result again and
                    // judge this run alone, not earlier failures.
                    activity.refreshFlags.clear();
                    activity.hasInviteFailure = false;
                    // With no recipients, nothing is sent and the screen stays open.
                    if (recipients != null && !recipients.isEmpty()) {
                        activity.inviteMembers(groupItem, recipients);
                    }
                } else {
                    String message = activity.getString(R.string.ii);
                    if (exception != null) {
                        // The exception message is appended directly, with no separator.
                        message = message + exception.getMessage();
                    }
                    Toast.makeText(activity.getBaseContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
