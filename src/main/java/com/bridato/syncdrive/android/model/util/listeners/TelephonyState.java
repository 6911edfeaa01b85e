/*
 * Tracks whether the device is on a call and whether it is roaming, and tells registered
 * TelephonyState$Listener instances when either changes. register takes a snapshot of both values
 * from TelephonyManager and then subscribes to phone-state and service-state broadcasts. On each
 * broadcast, onReceive reads the matching value again and, only when it differs from the cached
 * one, passes a Command and the new Boolean to the base class's notifyListeners. dispatchEvent
 * turns such a Command and Boolean pair into the matching listener callback, while notifyListener
 * reports both cached values at once. Roaming is reported as true only while the upload queue is
 * enabled.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.bridato.syncdrive.android.model.transport.UploadQueueState;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TelephonyState extends AbstractStateReceiver {
    private final Context context;
    private final TelephonyManager telephonyManager;
    /**
     * Last known values, written only by register and onReceive; they stay false if register is
     * never called or TelephonyManager is null.
     */
    private boolean roaming;
    private boolean inCall;
    private final UploadQueueState uploadQueueState;

    @Inject
    public TelephonyState(Context context, Log log, TelephonyManager telephonyManager, UploadQueueState uploadQueueState) {
        super(log);
        this.context = context;
        this.telephonyManager = telephonyManager;
        this.uploadQueueState = uploadQueueState;
    }

    /**
     * registers receiver for changes in telephony state (e.g. roaming)
     */
    public final void register() {
        // Taking the snapshot before the receiver is registered means the first broadcast is
        // compared against the real current state rather than the default false. A null
        // TelephonyManager leaves both flags false.
        if (telephonyManager != null) {
            inCall = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        }
        if (telephonyManager != null) {
            roaming = checkRoaming();
        }
        IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction("android.intent.action.SERVICE_STATE");
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Returns true only when the network reports roaming and the upload queue is enabled, so
     * roaming with the queue disabled gives false. Any exception, including a SecurityException
     * when the phone-state permission is missing, also gives false.
     */
    private boolean checkRoaming() {
        boolean ret = false;
        if (telephonyManager != null) {
            try {
                boolean roaming = telephonyManager.isNetworkRoaming();
                if (uploadQueueState.isEnabled() && roaming) {
                    ret = true;
                }
            } catch (SecurityException se) {
                // permission to read phone state not granted
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * unregisters receiver for changes in telephony state (e.g. roaming)
     */
    public final void unregister() {
        // Exceptions are swallowed, so calling this when not registered has no effect.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
        }
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        (new Object[1])[0] = action;
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // A null TelephonyManager counts as not being on a call.
            boolean inCall = telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            // Listeners hear only real transitions; a repeated broadcast carrying the same state
            // is dropped.
            if (inCall != this.inCall) {
                Object[] os = {this.inCall, inCall};
                this.inCall = inCall;
                notifyListeners(Command.CALL, inCall);
            }
        } else if ("android.intent.action.SERVICE_STATE".equals(action)) {
            // Because roaming depends on the upload queue flag, enabling or disabling the queue
            // changes nothing here until the next service-state broadcast.
            boolean roaming = checkRoaming();
            if (roaming != this.roaming) {
                this.roaming = roaming;
                notifyListeners(Command.ROAMING, roaming);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver#notifyListener(com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver$StateListener)
     */
    @Override
    protected final void notifyListener(AbstractStateReceiver$StateListener listener) {
        // Each listener gets exactly two callbacks, one for roaming and one for the call state,
        // both taken from the cached values.
        if (roaming) {
            ((TelephonyState$Listener) listener).onRoamingStarted();
        } else {
            ((TelephonyState$Listener) listener).onRoamingStopped();
        }
        if (inCall) {
            ((TelephonyState$Listener) listener).onCallStarted();
        } else {
            ((TelephonyState$Listener) listener).onCallEnded();
        }
    }

    /**
     * returns true if device is roaming
     * 
     * @return true if device is roaming
     */
    public final boolean isRoaming() {
        return roaming;
    }

    /*
     * (non-Javadoc)
     * @see com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver#dispatchEvent(com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver$StateListener,
     * java.lang.Object, java.lang.Object)
     */
    @Override
    protected final void dispatchEvent(AbstractStateReceiver$StateListener listener, Object command, Object object) {
        // A null payload is ignored. The payload must be a Boolean and the command a
        // Command, or the casts throw.
        if (object != null) {
            final boolean flag = ((Boolean) object).booleanValue();
            switch ((Command) command) {
                case CALL:
                    if (flag) {
                        ((TelephonyState$Listener) listener).onCallStarted();
                    } else {
                        ((TelephonyState$Listener) listener).onCallEnded();
                    }
                    break;
                case ROAMING:
                    if (flag) {
                        ((TelephonyState$Listener) listener).onRoamingStarted();
                    } else {
                        ((TelephonyState$Listener) listener).onRoamingStopped();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tags which state a notification concerns; dispatchEvent switches on it.
     */
    enum Command {
        CALL,
        ROAMING
    }
}
