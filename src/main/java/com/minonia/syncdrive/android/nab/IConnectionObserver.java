package com.minonia.syncdrive.android.nab;

/**
 * Woken when a NabProxy has connected to the service (or failed to).
 */
public interface IConnectionObserver {

    void wakeUpNab();
}
