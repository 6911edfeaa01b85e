/*
 * Callback that receives the device idle flag whenever the idle state monitor reports it.
 */
package com.bridato.syncdrive.android.model.util.marshmallow;

import com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver$StateListener;

public interface IdleStateMonitor$OnIdleStateListener extends AbstractStateReceiver$StateListener {
    void onIdleStateChanged(boolean isIdle);
}
