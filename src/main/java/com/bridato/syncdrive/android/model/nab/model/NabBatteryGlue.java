package com.bridato.syncdrive.android.model.nab.model;

import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.minonia.syncdrive.android.nab.api.NabBatteryState;
import com.minonia.syncdrive.android.nab.api.NabExternalBattery;

/**
 * Hands the app's battery state to the contacts backup: a low battery suspends its sync, a good
 * one resumes it.
 */
public class NabBatteryGlue implements NabExternalBattery {

    private final BatteryState batteryState;

    public NabBatteryGlue(BatteryState batteryState) {
        this.batteryState = batteryState;
        // the battery is followed from here on, so that isOk tells the battery's state
        batteryState.startListening();
    }

    @Override
    public void addListener(final NabBatteryState listener) {
        batteryState.registerListener(new BatteryState.Listener() {
            @Override
            public void onBatteryOk() {
                listener.onBatteryResult(null);
            }

            @Override
            public void onBatteryLow() {
                listener.onBatteryChanged();
            }

            @Override
            public boolean isListening() {
                return true;
            }
        });
    }

    @Override
    public boolean isOk() {
        return batteryState.isBatteryOk();
    }
}
