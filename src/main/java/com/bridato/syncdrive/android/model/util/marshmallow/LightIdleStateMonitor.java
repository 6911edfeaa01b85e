/*
 * Reports PowerManager's light idle mode to registered
 * LightIdleStateMonitor$OnLightIdleStateListener instances. On API 24 and later, register
 * subscribes to the light-idle-mode-changed broadcast. Each broadcast reads the flag and passes it
 * with a null command to the base class's notifyListeners, and dispatchEvent unboxes it for the
 * listener. The flag is read through reflection on PowerManager's isLightDeviceIdleMode, and the
 * Method is looked up once and then cached.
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class LightIdleStateMonitor extends AbstractStateReceiver {

    private final int apiLevel;
    private final Context context;
    private final PowerManager powerManager;
    private final LooperUtils looperUtils;
    private final Log log;
    private final IntentFilterFactory intentFilterFactory;
    private final Object lock = new Object();
    /**
     * Resolved on the first call of isLightDeviceIdleMode and reused afterwards; it stays null
     * while the lookup fails.
     */
    private Method lightIdleMethod;
    @Inject
    public LightIdleStateMonitor(Context context, PowerManager powerManager, LooperUtils looperUtils, Log log, IntentFilterFactory intentFilterFactory, @Named("api-level") int apiLevel) {
        super(log);
        this.context = context;
        this.powerManager = powerManager;
        this.looperUtils = looperUtils;
        this.log = log;
        this.intentFilterFactory = intentFilterFactory;
        this.apiLevel = apiLevel;
    }

    /**
     * Every broadcast notifies listeners with the freshly read flag, whether or not it changed;
     * notifyAll first wakes any thread waiting on this object.
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        notifyAll();
        notifyListeners(null, isLightIdle());
    }

    @SuppressLint("NewApi")
    private boolean isLightIdle() {
        // Gated on the injected api level, not SDK_INT; below N the answer is always false.
        if (apiLevel >= Build.VERSION_CODES.N) {
            return isLightDeviceIdleMode();
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver#notifyListener(com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver$StateListener)
     */
    @Override
    protected final void notifyListener(AbstractStateReceiver$StateListener listener) {
        ((LightIdleStateMonitor$OnLightIdleStateListener) listener).onLightIdleStateChanged(isLightIdle());
    }

    /*
     * (non-Javadoc)
     * @see com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver#dispatchEvent(com.bridato.syncdrive.android.model.util.listeners.AbstractStateReceiver$StateListener,
     * java.lang.Object, java.lang.Object)
     */
    @Override
    protected final void dispatchEvent(AbstractStateReceiver$StateListener listener, Object command, Object data) {
        ((LightIdleStateMonitor$OnLightIdleStateListener) listener).onLightIdleStateChanged(((Boolean) data).booleanValue());
    }

    @SuppressLint("InlinedApi")
    public final void register() {

        // Runtime SDK_INT gate; below N nothing is registered.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Any exception from registerReceiver is swallowed, which leaves the monitor
            // unregistered and its listeners without broadcasts.
            try {
                context.registerReceiver(this, IntentFilterFactory.create("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns false if the method cannot be found, cannot be accessed, or throws. The invoked
     * method must return a non-null Boolean for the unboxing cast to succeed.
     */
    private boolean isLightDeviceIdleMode() {
        try {
            if (lightIdleMethod == null) {
                lightIdleMethod = PowerManager.class.getMethod("isLightDeviceIdleMode");
            }
            return (Boolean) lightIdleMethod.invoke(powerManager);
        } catch (NoSuchMethodException e) {
            e.getMessage();
        } catch (InvocationTargetException e) {
            e.getMessage();
        } catch (IllegalAccessException e) {
            e.getMessage();
        }
        return false;
    }
}
