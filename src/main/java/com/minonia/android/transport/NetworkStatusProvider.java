package com.minonia.android.transport;

/**
 * State of the network as the transport layer sees it: connected is the device's link, online is
 * the app's mode, which goes offline when requests fail for want of a network.
 */
public interface NetworkStatusProvider {

    boolean isConnected();

    void setConnected(boolean connected);

    boolean isOnline();

    /** Puts the app in offline mode because of the given failure. */
    void goOffline(Exception cause);
}
