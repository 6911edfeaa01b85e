/*
 * Callbacks for a change of connected network type or loss of connectivity.
 */
package com.bridato.syncdrive.android.model.util.listeners;

public interface ConnectivityState$Listener extends AbstractStateReceiver$StateListener {
    void onNetworkTypeChanged(int newType);
    void onNetworkLost();
}
