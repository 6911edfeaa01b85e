/*
 * Tracks whether the battery is fit for queued uploads and tells BatteryState.Listener objects
 * when that changes. While the upload queue is enabled, startListening registers for battery
 * broadcasts and onReceive recomputes the flag from charge level, plug state and the configured
 * threshold. With the queue disabled the flag is simply true. A second receiver, registered at
 * construction, reacts to its custom action by reloading configuration and reporting low.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.transport.UploadQueueState;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BatteryState extends AbstractStateReceiver {
    private int lastScale;
    private int lastLevel;
    private int lastPlugged;
    private float batteryThreshold;
    private boolean batteryOk = false;

    private final Context context;
    private final ApiConfigManager apiConfigManager;
    private final UploadQueueState uploadQueueState;

    @Inject
    public BatteryState(Context applicationContext, Log log, ApiConfigManager apiConfigManager, UploadQueueState uploadQueueState) {
        super(log);
        context = applicationContext;
        this.apiConfigManager = apiConfigManager;
        this.uploadQueueState = uploadQueueState;
        String action = "com.bridato.syncdrive.intent.action.MIN_BATTERY_CONFIG_LEVEL_CHANGED";
        IntentFilter intentFilter = new IntentFilter(action);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Forces low until onReceive recomputes the flag against the reloaded threshold.
                batteryOk = false;
                apiConfigManager.loadConfiguration();
                notifyListeners(Command.BATTERY, false);
            }
        }, intentFilter);
    }

    public final void startListening() {
        if (uploadQueueState.isEnabled()) {
            // Reset to low so nothing proceeds before the first battery broadcast. The
            // battery-changed broadcast is sticky, so registering delivers the current values
            // straight away.
            batteryOk = false;
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(this, intentFilter);
        } else {
            batteryOk = true;
        }
    }

    public final void stopListening() {
        if (uploadQueueState.isEnabled()) {
            // Unregistering a receiver that is not registered throws. The exception is swallowed,
            // so stopListening may run more than once.
            try {
                context.unregisterReceiver(this);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (uploadQueueState.isEnabled()) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

                lastScale = scale;
                lastLevel = level;
                lastPlugged = plugged;

                // A zero scale, the default when the extra is absent, skips the update so the
                // division never runs.
                if (scale > 0) {
                    batteryThreshold = apiConfigManager.getBatteryLevel();
                    // Any power source counts as ok. Otherwise the charge fraction is compared
                    // with the threshold: level 30 of scale 100 gives 0.3, which passes a 0.2
                    // threshold and fails a 0.5 one.
                    boolean newBatteryOk = plugged > 0 || ((float) level / (float) scale >= batteryThreshold);
                    batteryOk = newBatteryOk;
                    // Listeners get the state on every battery broadcast, even when it did not
                    // change.
                    this.notifyListeners(Command.BATTERY, batteryOk);
                }
            }
        }
    }

    @Override
    protected final void notifyListener(AbstractStateReceiver$StateListener listener) {
        if (batteryOk) {
            ((BatteryState.Listener) listener).onBatteryOk();
        } else {
            ((BatteryState.Listener) listener).onBatteryLow();
        }
    }

    public final boolean isBatteryOk() {
        return batteryOk;
    }

    @Override
    protected final void dispatchEvent(AbstractStateReceiver$StateListener listener, Object cmd, Object evt) {
        // A null value is dropped; BATTERY is the only command.
        if (evt != null) {
            Boolean state = (Boolean) evt;
            switch ((Command) cmd) {
                case BATTERY:
                    if (state) {
                        ((BatteryState.Listener) listener).onBatteryOk();
                    } else {
                        ((BatteryState.Listener) listener).onBatteryLow();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Hears whether the battery is fit for transfers. */
    public interface Listener extends AbstractStateReceiver$StateListener {
        void onBatteryOk();

        void onBatteryLow();
    }

    enum Command {
        BATTERY
    }
}
