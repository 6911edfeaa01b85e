/*
 * Shows transfer progress on the sending side and moves to the end screen when the transfer
 * completes or fails. A receiver registered in onCreate listens for the server inactivity
 * broadcast and refreshes state when Wi-Fi Direct is not connected; onDestroy unregisters it. For
 * request code 101, an OK result sets up auto connection and exits the app. For 102, a resource
 * flag chooses between returning to the QR code screen and opening the end screen marked as
 * cancelled.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractSourceTransferInProgressActivity;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;

import javax.inject.Inject;

public class ContentTransferServerTransferActivity extends AbstractSourceTransferInProgressActivity
        implements Constants {

    @Inject
    AutoConnectionHandler mAutoConnectionHandler;

    @Inject
    RoutersList mRoutersList;

    BroadcastReceiver inactivityReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.source_transfer_title);
        // The null check keeps one receiver per instance; it is registered here and unregistered
        // in onDestroy, so its life matches the activity's.
        if (inactivityReceiver == null) {
            inactivityReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The Wi-Fi Direct check and refreshState are posted through runOnUiThread so
                    // they execute on the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!WifiDirectUtils.isWifiDirectConnected(getApplicationContext())) {
                                refreshState();
                            }
                        }
                    });
                }
            };
            registerReceiver(inactivityReceiver,
                    new IntentFilter("com.minonia.p2p.ACTION_SERVER_INACTIVITY"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        visitScreen("SourceTransferringContentView");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inactivityReceiver != null)
        {
            unregisterReceiverSafely(inactivityReceiver);
            // Clearing the field after unregistering means a repeated onDestroy path skips the
            // second unregister.
            inactivityReceiver = null;
        }
    }

    @Override
    protected final String getProgressText(String currentCategory, int transferedItems,
            int totalItems) {
        final String categoryName = getCategoryName(currentCategory, false);
        // The counts are passed as strings; for example, with 3 of 10 items done, the resource is
        // filled with the category name, "3" and "10".
        return getString(R.string.source_transfer_progress, categoryName, String.valueOf(transferedItems),
                String.valueOf(totalItems));
    }

    @Override
    protected final String getCompleteText() {
        return getString(R.string.source_transfer_complete);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 101:
                // For 101, any result other than RESULT_OK leaves the screen as it is.
                if (resultCode == RESULT_OK) {
                    configureAutoConnection(mAutoConnectionHandler, true, false);
                    SyncDrive.sendAppExitBroadcast(getApplicationContext());
                }
                break;
            case 102:
                if (getResources().getBoolean(R.bool.return_to_qr_code_on_error)) {
                    // Prevent this activity from staying in the activity queue
                    finish();

                    final Intent intent = new Intent(getApplicationContext(),
                            QRCodeGenerator.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing QR code screen forward and
                    // removes the activities above it, rather than stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // Passing true makes the end screen receive the transfer_cancelled extra.
                    setFinishEnabled(true);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected final void setFinishEnabled(final boolean isErrorAlertShown) {
        Intent transferIntent = new Intent(getApplicationContext(), ContentTransferServerEnd.class);
        // The same flags bring an existing end screen forward and clear whatever sits above it.
        transferIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Without an error, the extra is absent rather than false, so the end screen sees no
        // transfer_cancelled value.
        if (isErrorAlertShown) {
            transferIntent.putExtra("transfer_cancelled", true);
        }
        startActivity(transferIntent);
    }

    @Override
    protected final Object getLogger() {
        return "MCT_TransferProgressSource";
    }
}
