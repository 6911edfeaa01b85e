package com.minonia.syncdrive.android.nab.api;

/**
 * Battery state source that accepts NabBatteryState listeners through addListener.
 */
public interface NabExternalBattery {
    void addListener(NabBatteryState listener);

    /**
     * The current state of the battery.
     *
     * @return true if the battery state is fine
     */
    boolean isOk();
}
