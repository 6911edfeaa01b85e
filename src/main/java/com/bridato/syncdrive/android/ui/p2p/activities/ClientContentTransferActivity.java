/*
 * Lets the target phone choose which offered content to receive, then starts or stops the
 * transfer. The base selection screen calls into these overrides for limits, sizes, label text and
 * the selectable items that the transfer currently offers. refreshSelectionState keeps the size,
 * time and free-space labels in step with the choice. onTransferRequested hands every chosen
 * selection to the transfer service on a worker thread before opening the in-progress screen. Back
 * asks for confirmation, then cancels the transfer, records the stop in preferences and opens the
 * stopped summary.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractSelectContentActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.storage.DataStorage;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ClientContentTransferActivity extends AbstractSelectContentActivity {

    @Inject
    FileFactory mFileFactory;

    @Inject
    DataStorage mDataStorage;

    @Inject
    RoutersList mRoutersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(R.string.mH);

        // The destination folder sits under the writable root, with its name taken from a string
        // resource. mkdirs creates any missing parents and leaves an existing folder as it is.
        File destDir = mFileFactory.getFile(mDataStorage.getWritableRoot("ClientContentTransferActivity") + "/"
                + getResources().getString(R.string.mq));
        destDir.mkdirs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        visitScreen("TargetPhoneTransferOptions");
    }

    @Override
    protected final void bindViews() {
        super.bindViews();

        Context context = getBaseContext();
        // The spinner starts at the position held in an integer resource.
        transferSpinner.setSelection(getResources().getInteger(R.integer.f));
    }

    @Override
    protected final int getTransferLimitMb() {
        return getResources().getInteger(R.integer.k);
    }

    @Override
    protected final boolean isNonTransferableAllowed() {
        return getResources().getBoolean(R.bool.aq);
    }

    @Override
    protected final String formatSize(long size) {
        String strDiskSize = MobileContentTransferUtils.formatSize(size);
        return getString(R.string.ls, strDiskSize);
    }

    @Override
    protected final List<TransferableCategory> getCategories(int position) {
        // A new, empty list is returned for every spinner position.
        return new ArrayList<TransferableCategory>();
    }

    @Override
    protected final Map<String, Item> getSelectableItems() {
        return mMobileContentTransfer.getOfferedContent().getItems();
    }

    @Override
    protected final void initServiceConnection() {
        super.initServiceConnection();
        // The limit is lifted, set to 0, whenever one is set and the Wi-Fi manager returns
        // connection info. A limit that is already 0 is left alone.
        long wl = transferLimit;
        if (wl > 0) {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null) {
                String ss = wi.getSSID();
                new StringBuilder("SSID is ").append(ss);
                transferLimit = 0;
            }
        }
    }

    @Override
    protected final void refreshSelectionState() {
        long size = getSelectedSize();
        String strDiskSize = MobileContentTransferUtils.formatSize(size);
        Object[] logArgs = { strDiskSize, size, formatTransferTime(size) };

        // The detail label always shows a duration of 0, whatever is selected.
        detailText.setText(mMobileContentTransferUtils.formatDuration(0));
        summaryText.setText(strDiskSize);

        File path = new File(mDataStorage.getWritableRoot("ClientContentTransferActivity"));
        // This is the free space left after the selection, and it can go negative. For example,
        // 500 MB free with 800 MB chosen gives -300 MB.
        long availableBytes = mMobileContentTransferUtils.getAvailableBytes(path) - size;

        // The label is clamped at 0, so the example above shows 0. updateActionState below still
        // receives the unclamped -300 MB.
        String remainDiskSize = MobileContentTransferUtils.formatSize(availableBytes > 0 ? availableBytes : 0);
        sizeText.setText(remainDiskSize);

        Object[] freeSpaceArgs = { availableBytes };
        updateActionState(availableBytes, size);
    }

    @Override
    public final String formatBytes(long bytes) {
        String total = MobileContentTransferUtils.formatSize(bytes);
        Object[] logArgs = { total };
        String time = formatTransferTime(bytes);
        if (null == time) {
            time = "";
        }

        // This boolean resource picks between two forms of the text. The same flag is read again
        // in formatSummary, setupContentList and onTransferRequested.
        boolean isIOS = getResources().getBoolean(R.bool.am);

        if (isIOS) {
            // An estimate that fails isEstimateValid is replaced by "1" plus the unit string. With
            // the flag set the result reads "Estimates: <time>. / <total>"; otherwise it reads
            // "<time>, <total>".
            time = "Estimates: " + (isEstimateValid(time, bytes) ? time : "1" + getResources().getString(R.string.ly));
            return time + ". / " + total;
        } else {
            time = isEstimateValid(time, bytes) ? time : "1" + getResources().getString(R.string.ly);
            return time + ", " + total;
        }
    }

    @Override
    public final String formatSummary(long bytes) {
        // The estimate rules are the same as in formatBytes, but no size is added. Both branches
        // return only the time, with the "Estimates: " prefix only when the flag is set.
        Object[] logArgs = { bytes };
        String time = formatTransferTime(bytes);
        if (null == time) {
            time = "";
        }

        boolean isIOS = getResources().getBoolean(R.bool.am);

        if (isIOS) {
            time = "Estimates: " + (isEstimateValid(time, bytes) ? time : "1" + getResources().getString(R.string.ly));
        } else {
            time = isEstimateValid(time, bytes) ? time : "1" + getResources().getString(R.string.ly);
            return time;
        }
        return time;
    }

    /**
     * An estimate counts only when there are bytes to send and the time text is non-empty and does
     * not end in "0" plus the unit string. For example, 0 bytes, or a time ending in "0" plus the
     * unit, makes the callers fall back to "1" plus the unit.
     */
    private boolean isEstimateValid(String time, long bytes) {
        return (bytes > 0 && time != null && time.length() > 0 && !time.endsWith("0"
                + getResources().getString(R.string.ly)));
    }

    @Override
    protected final void setupContentList() {
        super.setupContentList();

        boolean isIOS = getResources().getBoolean(R.bool.am);

        if (isIOS) {
            // The adapter is told to redraw after the base setup only when the flag is set.
            contentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onTransferRequested() {
        Date date = new Date();
        Object[] logArgs = { date.toString() };
        // The progress dialog is shown on the UI thread before any work starts. It is dismissed
        // only from the block posted back at the end of the worker.
        showProgressDialog(R.string.lf);

        boolean isIOS = getResources().getBoolean(R.bool.am);

        if (isIOS) {
            contentAdapter.notifyDataSetChanged();
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The chosen categories are the ones the transfer takes.
                try {
                    // Each selection is passed as option 0 with its id and count, and the service
                    // is checked for null on every pass. The try wraps the whole loop, so a
                    // RemoteException on one selection skips the rest and is logged. The worker
                    // still goes on to feedback and the next screen.
                    for (MctSelection selection : contentAdapter.getSelections()) {
                        if (transferService != null) {
                            transferService.setOption(0, selection.getId(), selection.getCount(), true);
                        }
                    }
                } catch (RemoteException e) {
                    mLog.w(TAG, "Failed to hand on the chosen content", e);
                }
                if (mFeedbackManager != null) {
                    // Feedback is processed on the worker thread, after the selections are handed
                    // on and before the UI is touched.
                    mFeedbackManager.processSourceFeedback(transferService);
                }
                // The dialog dismissal and the screen change must run on the UI thread, so they
                // are posted back from the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        launchActivity(ClientInProgressActivity.class);
                    }
                });
            }
        };
        Thread worker = new Thread(runnable);
        worker.start();
    }

    @Override
    public void onBackPressed() {

        AlertDialog dialog = DialogFactory.buildAlertDialog(new DialogDetails(this, MessageType.WARNING,

        getString(R.string.kG),

        getString(R.string.kH),

        getString(R.string.ck),

        null,

        getString(R.string.oc),

        new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Toast.makeText(ClientContentTransferActivity.this, getString(R.string.kI), Toast.LENGTH_SHORT).show();
                onConfirmSelection();
            }
        }

        ));
        dialog.setOwnerActivity(ClientContentTransferActivity.this);
        dialog.show();
    }

    protected final void onConfirmSelection() {
        // The cancel is fired on a worker thread and not awaited. Any exception it throws is
        // logged, so the steps below run either way.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (transferService != null) {
                        transferService.cancel();
                    }
                } catch (Exception e) {
                    // failure to cancel is logged
                    mLog.w(TAG, "Failed to cancel the transfer", e);
                }
            }
        };
        Thread worker = new Thread(runnable);
        worker.start();

        // ClientExitActivity reads this flag when it is created. When the flag is true, that
        // screen does not pick the recommendation label for its exit button.
        mPreferencesEndPoint.putBoolean("download_app_stop", true);
        if (mFeedbackManager != null) {
            // The two scoring events are sent in this order, and only when a feedback manager is
            // present.
            mFeedbackManager.handleScoringEvent(7);
            mFeedbackManager.handleScoringEvent(14);
        }

        // When this runs from the dialog click, it is already on the UI thread, and runOnUiThread
        // runs the block at once. The post keeps the screen change on the UI thread if the method
        // is ever called from elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openStoppedSummary();
            }
        });
    }

    /**
     * Opens the summary for a stopped transfer through the base class's launchActivity.
     */
    protected final void openStoppedSummary() {
        launchActivity(ClientTransferStoppedSummaryActivity.class);
    }
}
