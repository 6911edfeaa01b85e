/*
 * Listener contract with two callbacks: one receives a NabResultHandler, the other signals a
 * change and carries no data.
 */
package com.minonia.syncdrive.android.nab.api;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;

public interface NabBatteryState {
    void onBatteryResult(NabResultHandler resultHandler);

    void onBatteryChanged();
}
