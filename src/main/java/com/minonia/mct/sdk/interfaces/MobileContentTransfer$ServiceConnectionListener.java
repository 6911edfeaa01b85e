package com.minonia.mct.sdk.interfaces;

public interface MobileContentTransfer$ServiceConnectionListener {
    /**
     * Told when the transfer service is bound; does nothing unless overridden.
     */
    default void onServiceConnected() {
    }
}
