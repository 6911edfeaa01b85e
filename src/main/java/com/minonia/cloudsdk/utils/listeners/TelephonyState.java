/*
 * Tracks call and roaming state from telephony broadcasts. A phone-state change compares the call
 * state with idle and sends CALL only when the in-call flag flips. A service-state broadcast sends
 * ROAMING only when the roaming flag flips. The TelephonyManager is fetched lazily before the
 * action is checked. handleState reads the Boolean argument without acting on it.
 */
package com.minonia.cloudsdk.utils.listeners;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class TelephonyState extends AbstractStateReceiver {

    /**
     * Starts false, so an idle phone at the first broadcast sends no notification.
     */
    private boolean inCall;
    private TelephonyManager telephonyManager;
    private boolean roaming;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        // Fetched for any action, on the first broadcast received.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            try {
                // Both ringing and off-hook count as being in a call.
                boolean inCallNow = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;

                if (inCallNow != inCall) {
                    inCall = inCallNow;
                    notifyStateChanged(Command.CALL, inCallNow);
                }
            } catch (Exception e) {
            }
        } else if ("android.intent.action.SERVICE_STATE".equals(action)) {
            try {
                boolean roamingNow = telephonyManager.isNetworkRoaming();
                // Only changes in roaming state are reported
                if (roamingNow != roaming) {
                    roaming = roamingNow;
                    notifyStateChanged(Command.ROAMING, roaming);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected final void handleState(StateListener listener, Object what, Object arg) {
        // A null argument skips the command switch entirely.
        if (arg != null) {
            ((Boolean) arg).booleanValue();
            switch ((Command) what) {
                case ROAMING:
                    break;
                case CALL:
                    break;
            }
        }
    }

    public interface Listener extends StateListener {
    }

    public enum Command {
        CALL, ROAMING
    }
}
