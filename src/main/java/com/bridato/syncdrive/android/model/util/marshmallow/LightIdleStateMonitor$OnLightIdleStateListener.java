/*
 * Callback that receives the light idle flag whenever the light idle monitor reports it.
 */
package com.bridato.syncdrive.android.model.util.marshmallow;

import com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver$StateListener;

public interface LightIdleStateMonitor$OnLightIdleStateListener extends AbstractStateReceiver$StateListener {
    void onLightIdleStateChanged(boolean isIdle);
}
