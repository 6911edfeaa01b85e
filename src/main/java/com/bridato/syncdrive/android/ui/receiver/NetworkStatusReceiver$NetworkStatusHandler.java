/*
 * Callback that receives the connectivity state whenever it changes.
 */
package com.bridato.syncdrive.android.ui.receiver;

import android.net.NetworkInfo;

public interface NetworkStatusReceiver$NetworkStatusHandler {

    void onNetworkStatusChanged(NetworkInfo.State state);
}
