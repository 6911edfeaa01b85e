/*
 * Keeps a bitmask of reasons that hold transfers back and reports every change to a Callback.
 * startListening zeroes pauseFlags and stateFlags, then registers with the connectivity,
 * telephony, battery, idle and light-idle monitors; stopListening removes it from all five. Calls,
 * idle states and network events then set or clear their own bits through pause and resume.
 * Network changes and new allowed-network settings are checked against the inherited allowed
 * masks, the roaming state and the roaming preference, with stateFlags bits 128 and 2048 acting as
 * overrides.
 */
package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.util.Pauseable;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState$Listener;
import com.bridato.syncdrive.android.model.util.marshmallow.IdleStateMonitor;
import com.bridato.syncdrive.android.model.util.marshmallow.IdleStateMonitor$OnIdleStateListener;
import com.bridato.syncdrive.android.model.util.marshmallow.LightIdleStateMonitor;
import com.bridato.syncdrive.android.model.util.marshmallow.LightIdleStateMonitor$OnLightIdleStateListener;
import com.minonia.cloudsdk.utils.transport.SigningInCallback;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.concurrent.locks.ReentrantLock;

public abstract class PauseableTransport extends AllowedNetworks implements SigningInCallback, Pauseable, BatteryState.Listener, ConnectivityState$Listener, TelephonyState$Listener,IdleStateMonitor$OnIdleStateListener,LightIdleStateMonitor$OnLightIdleStateListener
{
    protected final Log log;
    protected final IdleStateMonitor idleStateMonitor;
    protected final LightIdleStateMonitor lightIdleStateMonitor;
    protected final PreferencesEndPoint preferences;
    private final ConnectivityState connectivityState;
    private final TelephonyState telephonyState;
    private final BatteryState batteryState;

    /**
     * Copied to a local before each use, so the null check and the call see the same reference.
     */
    protected PauseableTransport.Callback listener = null;
    /**
     * Each bit is one pause reason: 1 is set on network loss, 16 during a call, 128 for roaming,
     * 2048 for a network that is not allowed, 4096 for idle and 8192 for light idle. Zero means
     * transfers may run.
     */
    protected int pauseFlags = 0;
    /**
     * Holds overrides, not pause reasons: bit 2048 makes shouldPause allow every network, while
     * bit 128 does so only while roaming and also blocks the roaming pause. startListening zeroes
     * it.
     */
    protected int stateFlags = 0;
    private volatile boolean listening = false;
    protected ReentrantLock lock = new ReentrantLock();

    protected PauseableTransport(Log log, ConnectivityState connectivityState, TelephonyState telephonyState, BatteryState batteryState, IdleStateMonitor idleStateMonitor,LightIdleStateMonitor lightIdleStateMonitor, final PreferencesEndPoint preferences)
    {
        super();
        this.log = log;
        this.connectivityState = connectivityState;
        this.telephonyState = telephonyState;
        this.batteryState = batteryState;
        this.idleStateMonitor = idleStateMonitor;
        this.lightIdleStateMonitor = lightIdleStateMonitor;
        this.preferences = preferences;
    }

    public final synchronized int getPauseFlags()
    {
        return this.pauseFlags;
    }

    public final int getNetworkType()
    {
        return connectivityState.getNetworkType();
    }

    @Override
    public boolean pause(int flag)
    {
        // Returns true only on the change from no reasons to some. Example: with flags at 0,
        // pause(16) sets 16, tells the listener (16, false) and returns true; a second pause(16)
        // changes nothing and returns false.
        boolean paused = false;
        // only when at least one of the given bits is not yet set
        if ((~pauseFlags & flag) != 0)
        {
            paused = pauseFlags == 0;
            pauseFlags |= flag;
            PauseableTransport.Callback saved = listener;
            if (saved != null)
            {
                saved.onStateChanged(pauseFlags, pauseFlags == 0);
            }
        }
        return paused;
    }

    @Override
    public boolean resume(int flag)
    {
        // Returns true only when the last reason is cleared. Example: with flags at 4112
        // (16|4096), resume(16) leaves 4096 and returns false; resume(4096) then leaves 0, tells
        // the listener (0, true) and returns true.
        boolean resumed = false;
        if ((pauseFlags & flag) != 0)
        {
            pauseFlags &= ~flag;
            resumed = pauseFlags == 0;
            PauseableTransport.Callback saved = listener;
            if (saved != null)
            {
                saved.onStateChanged(pauseFlags, pauseFlags == 0);
            }
        }
        return resumed;
    }

    protected final void startListening()
    {
        listening = true;
        // Zeroed before registering, so reasons left over from an earlier session do not carry
        // over.
        stateFlags = pauseFlags = 0;
        connectivityState.registerListener(this);
        telephonyState.registerListener(this);
        batteryState.registerListener(this);
        idleStateMonitor.registerListener(this);
        lightIdleStateMonitor.registerListener(this);
    }

    protected final void stopListening()
    {
        listening = false;
        connectivityState.unregisterListener(this);
        telephonyState.unregisterListener(this);
        batteryState.unregisterListener(this);
        idleStateMonitor.unregisterListener(this);
        lightIdleStateMonitor.unregisterListener(this);
    }

    @Override
    public void onCallStarted()
    {
        pause(16);
    }

    @Override
    public final void onCallEnded()
    {
        resume(16);
    }

    @Override
    public void onNetworkLost()
    {
        pause(1);
        // Also clears bits 1024 and 2048 (3072 combines them), so the next onNetworkTypeChanged
        // decides the network bits afresh.
        resume(3072);
    }

    @Override
    public void onNetworkTypeChanged(int networkType)
    {
        boolean applyNetworkState;
        lock.lock();
        try
        {
            // Here networkType is the parameter; inside shouldPause the same name reads the
            // inherited allowed mask. A true result means the network is allowed.
            if (shouldPause(networkType))
            {
                resume(3072);
                applyNetworkState = true;
            }
            else
            {
                boolean isRoaming = telephonyState.isRoaming();
                boolean bSettingsPauseSyncBackupUponRoaming = preferences.getBoolean2("settings_pause_sync_backup_upon_roaming");
                boolean unrestrictRoaming = (stateFlags & 128) != 0;
                // Example: roaming, with stateFlags lacking 128 and the preference on, gives
                // pause(128); the same case with the preference off leaves the flags as they were;
                // not roaming, or roaming with override 128, gives pause(2048).
                if (isRoaming && !unrestrictRoaming && bSettingsPauseSyncBackupUponRoaming)
                {
                    pause(128);
                    applyNetworkState = false;
                }
                else if (isRoaming && !unrestrictRoaming && !bSettingsPauseSyncBackupUponRoaming)
                {
                    applyNetworkState = false;
                    pause(0);
                }
                else
                {
                    applyNetworkState = false;
                    pause(2048);
                }
            }
            // Runs in every branch: a new network type ends the lost-network reason whether or not
            // the network is allowed.
            resume(1);

            if (applyNetworkState)
            {
                // Roaming is judged only for an allowed network; the type is compared with 1 to
                // produce isOnWifi.
                applyState(networkType == 1);
            }

        }
        finally
        {
            lock.unlock();
        }

    }

    protected void applyState(boolean isOnWifi)
    {
        // isWifi is false only when the device is off wifi and roaming. Example: isOnWifi false
        // with roaming true goes to onRoamingNetwork; any other pair goes to
        // onUnrestrictedNetwork.
        boolean isWifi = !isOnWifi && telephonyState.isRoaming() ? false : true;
        if (isWifi)
        {
            onUnrestrictedNetwork();
        }
        else
        {
            onRoamingNetwork();
        }
    }

    /** On wifi, or on a mobile network at home: roaming no longer keeps transfers paused. */
    protected void onUnrestrictedNetwork()
    {
        resume(128);
    }

    /** Roaming on a mobile network: paused when the roaming setting says so and no override allows it. */
    protected void onRoamingNetwork()
    {
        if ((stateFlags & 128) == 0 && preferences.getBoolean2("settings_pause_sync_backup_upon_roaming"))
        {
            pause(128);
        }
    }

    // true when transfers may run on the given network type
    private boolean shouldPause(int newConnectivityNetworkType)
    {
        boolean shouldPause = false;
        boolean restrictRoaming = telephonyState.isRoaming();
        // Overrides are checked first: while roaming, bit 128 or 2048 of stateFlags (2176) allows
        // the network outright; otherwise only bit 2048 does.
        if (restrictRoaming ? (stateFlags & 2176) != 0 : (stateFlags & 2048) != 0)
        {
            shouldPause = true;
        }
        else
        {
            // Java uses only the low five bits of a shift count, so only types 0 to 31 get
            // distinct bits. Example: type 1 gives 2, which is allowed when the inherited
            // networkType mask has bit 2.
            int type = 1 << newConnectivityNetworkType;
            if ((networkType & type) != 0)
            {
                shouldPause = true;
            }
            else if ((type & networkFlags) != 0)
            {
                // Types found in networkFlags but not in networkType are allowed only when the
                // listener says so; with no listener, or with the default method, they stay
                // disallowed.
                PauseableTransport.Callback cb = listener;
                if (cb != null)
                {
                    shouldPause = cb.isPolicyNetworkAllowed();
                }
            }
        }
        return shouldPause;
    }

    @Override
    public final void setAllowedNetworks(int networkType, int networkFlags)
    {
        super.setAllowedNetworks(networkType, networkFlags);
        // Re-evaluates only during an active transfer, using the current connectivity type. The
        // allowed case only clears bit 2048, leaving the roaming and lost-network bits as they
        // are.
        if (isTransferActive())
        {
            if (!shouldPause(connectivityState.getNetworkType()))
            {
                boolean isRoaming = telephonyState.isRoaming();
                boolean restrictRoaming =preferences.getBoolean2("settings_pause_sync_backup_upon_roaming") ? true : false;
                boolean unrestrictRoaming = (stateFlags & 128) != 0;
                if (isRoaming && !unrestrictRoaming && restrictRoaming)
                {
                    pause(128);
                }
                else if (isRoaming && !unrestrictRoaming && !restrictRoaming)
                {
                    pause(0);
                }
                else
                {
                    pause(2048);
                }
            }
            else
            {
                resume(2048);
            }
        }

    }

    @Override
    public boolean isListening()
    {
        return listening;
    }

    public abstract boolean isTransferActive();

    @Override
    public final void onIdleStateChanged(boolean isIdle) {
        if (isIdle) {
            // Idle and light idle use separate bits, 4096 and 8192, so leaving one state does not
            // resume transfers while the other still holds.
            pause(4096);
        } else {
            resume(4096);
        }
    }

    @Override
    public final void onLightIdleStateChanged(boolean isLightIdle)
    {
        if (isLightIdle)
        {
            pause(8192);
        }
        else
        {
            resume(8192);
        }
    }


    /**
     * Told when the pause reasons change: the new flags, and whether transfers may run (no reason
     * left). A network type that only the policy allows is allowed when isPolicyNetworkAllowed says so.
     */
    public interface Callback extends Pauseable.Callback
    {
        void onStateChanged(int pauseFlags, boolean running);

        default boolean isPolicyNetworkAllowed()
        {
            return false;
        }
    }
}
