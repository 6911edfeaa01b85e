package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;

import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.TransferableCategory;

/**
 * Base of the transfer progress screens (sending and receiving side). onCreate sets the layout
 * (injectComponents), binds its views (initServiceConnection) and shows the connection state
 * (refreshState); the transfer reports its progress through updateProgress.
 */
public abstract class AbstractTransferInProgressActivity extends ContentTransferBaseActivity {

    /** Sets the layout of the screen. */
    protected abstract void injectComponents();

    /** Finds and wires the views of the layout. */
    protected abstract void initServiceConnection();

    /** Brings the screen in line with the state of the connection to the other phone. */
    protected abstract void refreshState();

    /**
     * The transfer's progress: every category, the time spent, the category in transfer and the
     * bytes done of the total.
     */
    protected abstract void updateProgress(AllTransferableCategories categories, long duration,
            TransferableCategory currentCategory, long transferredBytes, long totalBytes);

    /** Hands the transfer service's progress reports on to updateProgress. */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateProgress((AllTransferableCategories) intent.getSerializableExtra("categories"),
                    intent.getLongExtra("duration", 0), (TransferableCategory) intent.getSerializableExtra("current"),
                    intent.getLongExtra("done", 0), intent.getLongExtra("total", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getExited()) {
            injectComponents();
            initServiceConnection();
            refreshState();
            registerReceiver(progressReceiver, new IntentFilter("com.minonia.p2p.ACTION_TRANSFER_PROGRESS"));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiverSafely(progressReceiver);
        super.onDestroy();
    }

    /** The tag of this screen's log lines. */
    protected Object getLogTag() {
        return getLogger();
    }

    /**
     * Lets the transfer service carry on by itself, so the transfer goes on while the user leaves
     * this screen. The remote call runs off the UI thread; without a bound service nothing happens.
     */
    protected final void startBackgroundTask() {
        final com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface service = transferService;
        if (service == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    service.setRunning(true);
                } catch (RemoteException e) {
                    mLog.w(TAG, "Failed to start the transfer in the background", e);
                }
            }
        }).start();
    }
}
