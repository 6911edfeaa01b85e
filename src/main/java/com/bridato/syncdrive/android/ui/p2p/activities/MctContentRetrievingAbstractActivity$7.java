package com.bridato.syncdrive.android.ui.p2p.activities;

import android.text.TextUtils;

/**
 * Worker started by startContentRetrieval. retryUntilConnected blocks for the whole retry loop, so
 * this must stay off the UI thread. Success clears "wifi_conn_error_ssid". Failure stores the
 * current SSID there when one exists, then splits on whether retrievalInProgress was cleared
 * (cancelled) or all attempts ran out.
 */
class MctContentRetrievingAbstractActivity$7 implements Runnable {

    MctContentRetrievingAbstractActivity$7 (final MctContentRetrievingAbstractActivity pA) {
        this.activity = pA;
    }

    @Override
    public void run() {
        if (activity.retryUntilConnected()) {
            activity.mPreferencesEndPoint.remove("wifi_conn_error_ssid");
            activity.runOnUiThread(new MctContentRetrievingAbstractActivity$7$1(this));
            activity.reportTransferSpeed(new int[] {
                    1024 * 1024, 2 * 1024 * 1024, 3 * 1024 * 1024 });
            activity.runOnUiThread(new MctContentRetrievingAbstractActivity$7$2(this));
            activity.releaseRequestStatusReceiver();
        }
        else {
            if (!activity.retrievalInProgress.get()) {
                // retrieval was cancelled
                String activeSsid = activity.getConnectedSsid();
                if(!TextUtils.isEmpty(activeSsid)) {
                    activity.mPreferencesEndPoint.putString("wifi_conn_error_ssid", activeSsid);
                }

                activity.runOnUiThread(new MctContentRetrievingAbstractActivity$7$3(this));
            }
            else {
                // all attempts failed
                String activeSsid = activity.getConnectedSsid();
                if(!TextUtils.isEmpty(activeSsid)) {
                    activity.mPreferencesEndPoint.putString("wifi_conn_error_ssid", activeSsid);
                }
                activity.runOnUiThread(new MctContentRetrievingAbstractActivity$7$4(this));
            }
        }
    }

    final MctContentRetrievingAbstractActivity activity;
    }
