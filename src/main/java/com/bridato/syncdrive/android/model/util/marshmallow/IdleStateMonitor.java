/*
 * Reports the device idle mode from PowerManager to registered
 * IdleStateMonitor$OnIdleStateListener instances. On API 23 and later, register subscribes to the
 * idle-mode-changed broadcast. Each broadcast reads the current idle flag and passes it with a
 * null command to the base class's notifyListeners, and dispatchEvent unboxes that Boolean for the
 * listener. notifyListener instead reads the flag afresh.
 */
package com.bridato.syncdrive.android.model.util.marshmallow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver;
import com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver$StateListener;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class IdleStateMonitor extends AbstractStateReceiver {
    private final int apiLevel;
    private final Context context;
    private final PowerManager powerManager;
    private final LooperUtils looperUtils;
    private final Log log;
    private final IntentFilterFactory intentFilterFactory;
    private final Object lock = new Object();

    @Inject
    public IdleStateMonitor(Context context, PowerManager powerManager, LooperUtils looperUtils, Log log, IntentFilterFactory intentFilterFactory, @Named("api-level") int apiLevel) {
        super(log);
        this.context = context;
        this.powerManager = powerManager;
        this.looperUtils = looperUtils;
        this.log = log;
        this.intentFilterFactory = intentFilterFactory;
        this.apiLevel = apiLevel;
    }

    /**
     * Synchronized so that notifyAll may be called; it wakes any thread waiting on this object's
     * monitor before listeners are told. Every broadcast notifies listeners, even when the flag
     * did not change.
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        notifyAll();
        notifyListeners(null, isDeviceIdle());
    }

    @SuppressLint("NewApi")
    private boolean isDeviceIdle() {
        // Uses the injected api level rather than SDK_INT, so below M this reports false whatever
        // the device state.
        if (apiLevel >= Build.VERSION_CODES.M) {
            return powerManager.isDeviceIdleMode();
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver#notifyListener(com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver$StateListener)
     */
    @Override
    protected final void notifyListener(AbstractStateReceiver$StateListener listener) {
        ((IdleStateMonitor$OnIdleStateListener) listener).onIdleStateChanged(isDeviceIdle());
    }

    /*
     * (non-Javadoc)
     * @see com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver#dispatchEvent(com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver$StateListener,
     * java.lang.Object, java.lang.Object)
     */
    @Override
    protected final void dispatchEvent(AbstractStateReceiver$StateListener listener, Object command, Object data) {
        ((IdleStateMonitor$OnIdleStateListener) listener).onIdleStateChanged(((Boolean) data).booleanValue());
    }

    @SuppressLint("InlinedApi")
    public final void register() {
        // This gate uses the runtime SDK_INT; below M nothing is registered and no broadcasts
        // arrive.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.registerReceiver(this, IntentFilterFactory.create("android.os.action.DEVICE_IDLE_MODE_CHANGED"));
        }
    }
}
