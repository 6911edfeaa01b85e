package com.bridato.syncdrive.android.model.util.listeners;

/**
 * Receives TelephonyState changes: one callback of each pair per transition, and one of each pair
 * when registered.
 */
public interface TelephonyState$Listener extends AbstractStateReceiver$StateListener {
    /**
     * Called when the roaming state changes to true or the listener is registered and roaming is true
     */
    void onRoamingStarted();

    /**
     * Called when the roaming state changes from true to false or the listener is registered and roaming is false
     */
    void onRoamingStopped();

    /**
     * Called when the call state changes from not in call to in call state or registered and on a call
     */
    void onCallStarted();

    /**
     * Called when the call state changes from in call to not in call state or registered and not on a call
     */
    void onCallEnded();
}
