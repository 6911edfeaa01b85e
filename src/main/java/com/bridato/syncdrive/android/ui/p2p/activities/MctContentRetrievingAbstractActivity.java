/*
 * Pulls content from a peer over Wi-Fi and follows the Wi-Fi join while it does.
 * startContentRetrieval configures transferService, posts the progress UI, registers the status
 * receiver and starts ContentRetrievalWorker on a new thread. The worker blocks in
 * retryUntilConnected, then posts a connected-and-succeeded, cancelled or failed task back to the
 * UI thread. retrievalInProgress is shared across threads: it is set just before the worker starts
 * and cleared by onDestroy or a request-status broadcast, which ends the loop at its next check.
 * Receivers follow the lifecycle: progress from onCreate to onDestroy, Wi-Fi state from onResume
 * to onPause, and the connectivity listener from onStart to onStop.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public abstract class MctContentRetrievingAbstractActivity extends MctAbstractStartupActivity
        implements ConnectivityState$Listener {
    @Inject
    protected ConnectivityState mConnectivityState;

    @Inject
    protected WifiStatusProvider mWifiStatusProvider;

    /**
     * Written by retryUntilConnected: true only when the loop ran exactly one pass.
     * RetrievalSucceededTask reads it to decide whether to send the scoring events.
     */
    boolean singleAttempt;
    /**
     * True from onStart to onStop; isListening returns it to ConnectivityState.
     */
    private boolean listening;
    /**
     * Wi-Fi join progress as followed by handleWifiStateChange; IDLE means no join is being
     * followed. Nothing in this class enters CONNECTING except a setConnectionState call.
     */
    protected enum ConnectionState {
        IDLE,
        CONNECTING,
        AUTHENTICATING,
        CONNECTED,
        DISCONNECTED
    }

    /**
     * Reset to false by onDestroy or RequestStatusReceiver. retryUntilConnected checks it before
     * every pass, and the worker reads it afterwards to tell a cancelled run from one that used up
     * its attempts.
     */
    final AtomicBoolean retrievalInProgress = new AtomicBoolean(false);
    /**
     * Last isConnected value seen in a network-state broadcast. While it is true, supplicant
     * broadcasts are ignored.
     */
    private final AtomicBoolean wifiConnected = new AtomicBoolean(false);
    /**
     * volatile, so a value written through setConnectionState on one thread is seen by the next
     * read on another.
     */
    private volatile ConnectionState connectionState = ConnectionState.IDLE;
    /**
     * Holds the two Wi-Fi actions added in the constructor and is registered in onResume.
     */
    private final IntentFilter wifiIntentFilter = new IntentFilter();

    /**
     * True while the retry loop in retryUntilConnected runs, and false once it returns.
     */
    protected final AtomicBoolean retrieving = new AtomicBoolean(false);

    /**
     * Created and registered once in onCreate, and unregistered in onDestroy.
     */
    private BroadcastReceiver progressReceiver;

    /**
     * Non-null only from the first startContentRetrieval until releaseRequestStatusReceiver.
     */
    private BroadcastReceiver requestStatusReceiver;

    /**
     * Forwards both Wi-Fi actions to handleWifiStateChange. It is registered only while the
     * activity is resumed.
     */
    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleWifiStateChange(context, intent);
        }

    };

    public MctContentRetrievingAbstractActivity() {
        // intent filter for listening to changes in WIFI state
        wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for Wi-Fi to be turned on when it is off, before any receiver is registered.
        if(!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        // The null check registers the progress receiver at most once per instance; onDestroy
        // unregisters it.
        if(progressReceiver == null) {
            progressReceiver = new ContentProgressReceiver(this);

            registerReceiver(progressReceiver, new IntentFilter("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS"));
        }
    }

     @Override
    public void onDestroy() {
        // Clearing the flag first makes the worker's retry loop stop at its next check once the
        // activity is going away.
        retrievalInProgress.set(false);
        unregisterReceiverSafely(progressReceiver);
        releaseRequestStatusReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so Wi-Fi broadcasts reach this activity only
        // while it is in the foreground.
        registerReceiver(wifiStateReceiver, wifiIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiverSafely(wifiStateReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        listening = true;
        mConnectivityState.registerListener(this);
        // Checked right after registering, so a missing Wi-Fi IP address leads to the warning at
        // once instead of waiting for a connectivity event.
        if(!mWifiStatusProvider.hasWifiIpAddress()) {
            onWifiNotAvailable();
        }
    }

    @Override
    protected void onStop() {
        // Cleared before unregistering, so isListening reports false from here on.
        listening = false;
        mConnectivityState.unregisterListener(this);
        super.onStop();
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    /**
     * Creates the content progress dialog after the Wi-Fi connection is established.
     */
    protected abstract void createContentProgress();

    /**
     * Called on the UI thread when content retrieval starts.
     */
    protected abstract void initServiceConnection();

    /**
     * Sets the connection state
     * @param state
     */
    protected final void setConnectionState(final ConnectionState state) {
        this.connectionState = state;
    }

    /**
     * Method to handle the change in WIFI state.
     *
     * @param context the context
     * @param intent the intent
     */
    protected final void handleWifiStateChange(Context context, Intent intent) {

        String action = intent.getAction();

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Recorded on every network-state broadcast, connected or not. The value gates the
            // supplicant branch below.
            wifiConnected.set(networkInfo.isConnected());
            // A connection while a join is being followed (state not IDLE) ends the follow: the
            // state returns to IDLE, the current progress closes and the content progress is
            // created. A connection while IDLE only updates wifiConnected.
            if (networkInfo.isConnected() && connectionState != ConnectionState.IDLE) {
                setConnectionState(ConnectionState.IDLE);
                dismissProgressDialog();
				createContentProgress();
            }
        }
        else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            // Supplicant changes matter only while the network is not reported connected.
            if (!wifiConnected.get()) {
                // Supplicant state change is only about connection
                SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(supplicantState);
                // Each branch moves one step, and only from the expected prior state: CONNECTING
                // to AUTHENTICATING, AUTHENTICATING to CONNECTED, or AUTHENTICATING to
                // DISCONNECTED on DISCONNECTED, DISCONNECTING, FAILED or SUSPENDED. Any other pair
                // leaves the state as it is; for example, a CONNECTED supplicant state seen while
                // CONNECTING stays CONNECTING.
                if (connectionState == ConnectionState.CONNECTING
                        && detailedState == NetworkInfo.DetailedState.AUTHENTICATING) {
                    setConnectionState(ConnectionState.AUTHENTICATING);
                }
                else if (connectionState == ConnectionState.AUTHENTICATING
                        && detailedState == NetworkInfo.DetailedState.CONNECTED) {
                    setConnectionState(ConnectionState.CONNECTED);
                }
                else if (connectionState == ConnectionState.AUTHENTICATING
                        && (detailedState == NetworkInfo.DetailedState.DISCONNECTED
                                || detailedState == NetworkInfo.DetailedState.DISCONNECTING
                                || detailedState == NetworkInfo.DetailedState.FAILED
                                || detailedState == NetworkInfo.DetailedState.SUSPENDED)) {
                    setConnectionState(ConnectionState.DISCONNECTED);
                }

                // DISCONNECTED lasts only within this call. It is reset to IDLE, the progress
                // closes, and the warning shows the text that launchWifiOptions returns.
                if (connectionState == ConnectionState.DISCONNECTED) {
                    setConnectionState(ConnectionState.IDLE);
                    dismissProgressDialog();
                    String currentSsid = launchWifiOptions();
                    showWarningDialog(currentSsid);
                }
            }
        }
    }

    /**
     * RetrievalFailedTask passes the content_retrieval_failed string here.
     */
    protected abstract void processWifiScan(String currentSsid);

    /**
     * Called when Wi-Fi is not available.
     */
    protected synchronized void onWifiNotAvailable() {
        handleWifiNotAvailable();
    }

    /**
     * Closes the progress and offers the Wi-Fi options in the connection warning.
     */
    protected final void handleWifiNotAvailable() {
        dismissProgressDialog();
        showWarningDialog(launchWifiOptions());
    }

    /**
     * A lost network ends what the progress dialog was waiting for.
     */
    @Override
    public void onNetworkLost() {
        dismissProgressDialog();
    }

    /**
     * Returns the text shown in the Wi-Fi connection warning dialog.
     * @return
     */
    protected abstract String launchWifiOptions();

    /**
     * Shows an error message.
     */
    protected abstract void showErrorMessage(String text);

    /**
     * The dialog is not cancelable, so Back cannot dismiss it and one of the two buttons must be
     * chosen. OK opens MctWiFiOptionsActivity, and Cancel sends the app-exit broadcast.
     * currentSSID is formatted into the warning body text.
     */
    protected final void showWarningDialog(final String currentSSID) {
        String title = getString(R.string.wifi_connection_warning_title);

        String body = getString(R.string.wifi_connection_warning_body, currentSSID);

        final DialogInterface.OnClickListener okOnClickListener = new WifiOptionsClickListener(this);
        DialogInterface.OnClickListener cancelOnClickListener = new AppExitClickListener(this);
        String cancel = getString(R.string.cancel);

        String ok = getString(R.string.wifi_options);

        DialogDetails.MessageType type = DialogDetails.MessageType.WARNING;

        alertDialog = DialogFactory.buildAlertDialog(
                new DialogDetails(MctContentRetrievingAbstractActivity.this, type, title, body, cancel, cancelOnClickListener, ok, okOnClickListener));
        alertDialog.setOwnerActivity(MctContentRetrievingAbstractActivity.this);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Starts content retrieval.
     * @param remoteAddress
     * @param remotePort
     * @param cid
     * @param mdn
     */
    protected final void startContentRetrieval(final String remoteAddress,
                                               final int remotePort, final String cid, final String mdn) {
        // Order matters. The service settings come first, then the progress UI, the cid removal
        // and the status receiver, and only then the flag is set and the worker started, so the
        // loop sees retrievalInProgress true on its first check. Any exception skips all remaining
        // steps, including starting the worker.
        try {
            if (transferService != null) {
                // When the retry resource flag is on, the configured retry count and wait seconds
                // go to the service before any account or item is set.
                if (getResources().getBoolean(R.bool.content_pairing_retry_enabled)) {
					int contentPairingRetryCount =
						getResources().getInteger(R.integer.content_pairing_retry_count);
					int contentPairingRetryWaitInSeconds =
						getResources().getInteger(R.integer.content_pairing_retry_wait_seconds);
					transferService.removeItem(contentPairingRetryCount);
					transferService.clearItem(contentPairingRetryWaitInSeconds);
				}
				// A null or empty mdn or remoteAddress skips that call. With a null
				// transferService, every service step is skipped, but the UI task and the worker
				// still run.
				if (!TextUtils.isEmpty(mdn)) {
					transferService.setAccount(mdn);
				}
				if (!TextUtils.isEmpty(remoteAddress)) {
					transferService.addItem("p2p",
						remoteAddress,
						remotePort,
						getResources().getBoolean(R.bool.p2p_server_flag));
				}

            }

            // runOnUiThread runs the task right away when this method is already on the UI thread,
            // so initServiceConnection may finish before this call returns.
            runOnUiThread(new RetrievalStartTask(this));

            // Only a non-empty cid is removed from the service.
            if (cid != null && cid.length() > 0) {
                if (transferService != null) {
                    transferService.removeKey(cid);
                }
            }

            // Registered once and released through releaseRequestStatusReceiver. Any
            // ACTION_RETURN_REQUEST_STATUS broadcast cancels the retry loop.
            if(requestStatusReceiver == null) {
                requestStatusReceiver = new RequestStatusReceiver(this);
                registerReceiver(requestStatusReceiver, new IntentFilter("com.minonia.p2p.ACTION_RETURN_REQUEST_STATUS"));
            }

            retrievalInProgress.set(true);
            new Thread(new ContentRetrievalWorker(this)).start();
        } catch (final Exception e) {
            // retrieval is not started
        }
    }

    /**
     * Nulling the field lets a later startContentRetrieval register a fresh receiver; a repeated
     * call does nothing. Callers are onDestroy, the worker thread after success, and
     * RetrievalCancelledTask on the UI thread.
     */
    void releaseRequestStatusReceiver() {
        if(requestStatusReceiver != null) {
            unregisterReceiverSafely(requestStatusReceiver);
            requestStatusReceiver = null;
        }
    }

	/**
	 * Runs on the worker thread. Each pass sets options on transferService and asks whether it is
	 * connected; "interval" is sent only once per call. The loop ends when connected, after 100
	 * passes, when isRetryAllowed returns false, or when retrievalInProgress is cleared. A pass
	 * that is not connected, or has not yet sent the interval, posts the retry message and sleeps
	 * 10 seconds, so 100 failed passes take at least 1000 seconds. Exceptions count as a failed
	 * pass.
	 */
	boolean retryUntilConnected() {
		boolean isConnected = false;
		boolean serviceUpdated = false;
		int attempts = 0;
		final int maxAttempts = 100;
		final int intervals = 40000;
		while((!isConnected) && (attempts < maxAttempts) && isRetryAllowed() && retrievalInProgress.get()) {
			try {
				retrieving.set(true);
				if (transferService != null) {
					transferService.setOption(intervals, null, 500000, true);
					isConnected = transferService.isConnected();
					if (!serviceUpdated) {
						transferService.setStringInt("interval", intervals);
						serviceUpdated = true;
					}
				}
			} catch (RemoteException e) {
				// try again on the next attempt
			} catch (final Exception e) {
				// try again on the next attempt
			}

			if((!isConnected) || (!serviceUpdated)) {
				runOnUiThread(new RetryMessageTask(this));
				try {
					Thread.sleep(10000L);
				} catch (final InterruptedException e) {
					// continue with the next attempt
				}
			}

			++attempts;
		}

        // singleAttempt is true only for exactly one pass, such as a connection on the first try.
        // Zero passes (the condition is false at once) and two or more passes give false.
        if (attempts == 1){
            singleAttempt = true;
        }else{
            singleAttempt = false;
        }

		retrieving.set(false);
		return isConnected;
	}

    /**
     * Returns the current connected wifi SSID
     * @return the current linked SSID, or empty string if Wifi is off or not connected
     */
    protected final String getConnectedSsid() {
        // Returns "" when the connection info or its SSID is null. Quotes are stripped because
        // getSSID wraps UTF-8 names in them; for example, "\"Home\"" becomes "Home".
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo currentConnection = wifiManager.getConnectionInfo();
        String currentSSID = "";
        if ((currentConnection != null) && (currentConnection.getSSID() != null)) {
            currentSSID = currentConnection.getSSID().replace("\"", "");
        }
        return currentSSID;
    }

    /**
     * Whether another connection attempt may be made. Default is true.
     * @return
     */
    protected boolean isRetryAllowed() {
        return true;
    }

    /**
     * Only a positive percentage extra is forwarded to the UI thread. A missing extra, 0 or a
     * negative value changes nothing.
     */
    static class ContentProgressReceiver extends BroadcastReceiver {

        ContentProgressReceiver(final MctContentRetrievingAbstractActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            if(intent.hasExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA")) {
                final int progress = intent.getIntExtra("com.minonia.p2p.ACTION_GET_CONTENT_PROGRESS_PERCENTAGE.EXTRA", 0);
                if(progress > 0) {
                    activity.runOnUiThread(new ContentProgressUpdateTask(activity, progress));
                }
            }
        }

        final MctContentRetrievingAbstractActivity activity;
    }

    /**
     * Values above 100 are shown as "100" (130 displays "100"); the text goes into the
     * content_progress_percentage format.
     */
    static class ContentProgressUpdateTask implements Runnable {

        ContentProgressUpdateTask(final MctContentRetrievingAbstractActivity activity, final int
                progress) {
            this.activity = activity;
            this.progress = progress;
        }

        @Override
        public void run() {
            String progressStr = String.valueOf(progress);
            if(progress > 100) {
                progressStr = "100";
            }
            activity.updateProgressDialog(String.format(activity.getString(R.string.content_progress_percentage), progressStr));
        }

        final MctContentRetrievingAbstractActivity activity;
        final int progress;
    }

    static class WifiOptionsClickListener implements DialogInterface.OnClickListener {

        WifiOptionsClickListener(final MctContentRetrievingAbstractActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            activity.launchActivity(MctWiFiOptionsActivity.class);
        }

        final MctContentRetrievingAbstractActivity activity;
    }

    /**
     * Cancel button of the Wi-Fi warning: sends the app-exit broadcast with the application
     * context.
     */
    static class AppExitClickListener implements DialogInterface.OnClickListener {

        AppExitClickListener(final MctContentRetrievingAbstractActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            SyncDrive.sendAppExitBroadcast(activity.getApplicationContext());
        }

        final MctContentRetrievingAbstractActivity activity;
    }

    /**
     * Posted by startContentRetrieval before the worker starts. initServiceConnection runs before
     * the progress dialog is shown.
     */
    static class RetrievalStartTask implements Runnable {

        RetrievalStartTask(final MctContentRetrievingAbstractActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.initServiceConnection();
            activity.showProgressDialog(R.string.content_retrieval_started);
        }

        final MctContentRetrievingAbstractActivity activity;
    }

    /**
     * Posted after retryUntilConnected succeeds, ahead of RetrievalSucceededTask.
     */
    static class RetrievalConnectedTask implements Runnable {

		RetrievalConnectedTask(final ContentRetrievalWorker pParentTask) {
			this.parentTask = pParentTask;
		}

		@Override
		public void run() {
			parentTask.activity.setProgressMessage(R.string.content_retrieval_connected);
		}

		final ContentRetrievalWorker parentTask;
    }

    /**
     * Closes the progress and opens ClientContentTransferActivity. Scoring events 11 and 3 go to
     * the feedback manager only when singleAttempt is set.
     */
    static class RetrievalSucceededTask implements Runnable {

		RetrievalSucceededTask(final ContentRetrievalWorker pParentTask) {
			this.parentTask = pParentTask;
		}

		@Override
		public void run() {
			parentTask.activity.dismissProgressDialog();
			if(parentTask.activity.singleAttempt) {
				parentTask.activity.mFeedbackManager.handleScoringEvent(11);
				parentTask.activity.mFeedbackManager.handleScoringEvent(3);
			}
			parentTask.activity.launchActivity(ClientContentTransferActivity.class);
		}

		final ContentRetrievalWorker parentTask;
    }

    /**
     * Cancelled path: shows the failure message and releases the status receiver on the UI thread.
     */
    static class RetrievalCancelledTask implements Runnable {

		RetrievalCancelledTask(final ContentRetrievalWorker pParentTask) {
			this.parentTask = pParentTask;
		}

		@Override
		public void run() {
			parentTask.activity.dismissProgressDialog();
			parentTask.activity.showErrorMessage(parentTask.activity.getString(R.string.content_retrieval_failed));
			parentTask.activity.releaseRequestStatusReceiver();
		}

		final ContentRetrievalWorker parentTask;
    }

    /**
     * Used-up attempts: hands over to processWifiScan. The status receiver is not released here,
     * so it stays registered until onDestroy or a later release.
     */
    static class RetrievalFailedTask implements Runnable {

		RetrievalFailedTask(final ContentRetrievalWorker pParentTask) {
			this.parentTask = pParentTask;
		}

		@Override
		public void run() {
			parentTask.activity.dismissProgressDialog();
			parentTask.activity.processWifiScan(parentTask.activity.getString(R.string.content_retrieval_failed));
		}

		final ContentRetrievalWorker parentTask;
    }

    /**
     * Worker started by startContentRetrieval. retryUntilConnected blocks for the whole retry loop, so
     * this must stay off the UI thread. Success clears "wifi_conn_error_ssid". Failure stores the
     * current SSID there when one exists, then splits on whether retrievalInProgress was cleared
     * (cancelled) or all attempts ran out.
     */
    static class ContentRetrievalWorker implements Runnable {

        ContentRetrievalWorker (final MctContentRetrievingAbstractActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.retryUntilConnected()) {
                activity.mPreferencesEndPoint.remove("wifi_conn_error_ssid");
                activity.runOnUiThread(new RetrievalConnectedTask(this));
                // Called on the worker thread between the two UI posts, with 1, 2 and 3 Mi
                // (1048576, 2097152, 3145728).
                activity.reportTransferSpeed(new int[] {
                        1024 * 1024, 2 * 1024 * 1024, 3 * 1024 * 1024 });
                activity.runOnUiThread(new RetrievalSucceededTask(this));
                activity.releaseRequestStatusReceiver();
            }
            else {
                // A false flag means onDestroy or a request-status broadcast cleared it during the
                // loop. A loop ended by isRetryAllowed while the flag is still true takes the
                // failed branch instead.
                if (!activity.retrievalInProgress.get()) {
                    // retrieval was cancelled
                    String activeSsid = activity.getConnectedSsid();
                    if(!TextUtils.isEmpty(activeSsid)) {
                        activity.mPreferencesEndPoint.putString("wifi_conn_error_ssid", activeSsid);
                    }

                    activity.runOnUiThread(new RetrievalCancelledTask(this));
                }
                else {
                    // all attempts failed
                    String activeSsid = activity.getConnectedSsid();
                    if(!TextUtils.isEmpty(activeSsid)) {
                        activity.mPreferencesEndPoint.putString("wifi_conn_error_ssid", activeSsid);
                    }
                    activity.runOnUiThread(new RetrievalFailedTask(this));
                }
            }
        }

        final MctContentRetrievingAbstractActivity activity;
    }

    /**
     * The intent content is ignored. retryUntilConnected sees the cleared flag at its next check,
     * which can come up to one 10-second sleep later.
     */
    static class RequestStatusReceiver extends BroadcastReceiver {

        RequestStatusReceiver(final MctContentRetrievingAbstractActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            activity.retrievalInProgress.set(false);
        }

        final MctContentRetrievingAbstractActivity activity;
    }

    /**
     * Posted from the worker on each pass that has not yet finished.
     */
    static class RetryMessageTask implements Runnable {

        RetryMessageTask(final MctContentRetrievingAbstractActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.setProgressMessage(activity.getString(R.string.content_retrieval_retrying));
        }

        final MctContentRetrievingAbstractActivity activity;
    }
}
