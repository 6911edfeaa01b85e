/*
 * Abstract transport base that inherits the network type and state fields and takes on battery,
 * connectivity, telephony listener, pause and sign-in roles; its Callback joins both parent
 * callbacks.
 */
package com.minonia.cloudsdk.utils.transport;

import com.minonia.cloudsdk.utils.listeners.BatteryState;
import com.minonia.cloudsdk.utils.listeners.ConnectivityState;
import com.minonia.cloudsdk.utils.listeners.TelephonyState;

public abstract class PauseableTransport extends AllowedNetworks implements BatteryState.Listener,
        ConnectivityState.Listener, TelephonyState.Listener, Pauseable, SigningInCallback {
    public static interface Callback extends AllowedNetworks.Callback, Pauseable.Callback {

    }


}
