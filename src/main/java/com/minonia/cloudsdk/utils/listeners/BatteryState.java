/*
 * Turns battery-changed broadcasts into a single battery-ok flag. Each broadcast records the
 * scale, level and plug state. When the scale is positive, the level fraction is compared with a
 * threshold read from the SDK configuration. The result is then posted as a BATTERY command.
 * handleState reads the Boolean argument but does nothing else for each listener.
 */
package com.minonia.cloudsdk.utils.listeners;

import android.content.Context;
import android.content.Intent;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;

public class BatteryState extends AbstractStateReceiver {

    private int lastScale;
    private int lastLevel;
    private int lastPlugged;
    private float lowBatteryThreshold;
    private boolean batteryOk;
    private ApiConfigManager configManager;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int scale   = intent.getIntExtra("scale",   0);
            int level   = intent.getIntExtra("level",   0);
            int plugged = intent.getIntExtra("plugged", 0);
            lastScale = scale;
            lastLevel = level;
            lastPlugged = plugged;

            // A missing scale extra defaults to 0; skipping that case avoids dividing by zero.
            if (scale > 0) {
                if (configManager == null) {
                    configManager = ((CloudSDKConfigurationManager) CloudSDK.getInstance()
                            .getConfigurationManager()).getConfigManager();
                }
                // Read again on every broadcast, so a changed configuration applies from the next
                // battery event.
                lowBatteryThreshold = configManager.getScaleFactor();
                // battery is ok when plugged in or charged at least up to the threshold
                boolean batteryOkNow = plugged > 0 || ((float)level / scale) >= lowBatteryThreshold;
                // Example: level 15, scale 100, threshold 0.2 gives 0.15 < 0.2, so the flag is
                // false when unplugged and true when plugged.
                batteryOk = batteryOkNow;

                // Sent on every valid broadcast, even when the flag has not changed.
                notifyStateChanged(Command.BATTERY, batteryOk);
            }
        }
    }

    @Override
    protected final void handleState(StateListener listener, Object what, Object arg) {
        if (arg != null) {
            ((Boolean) arg).booleanValue();
            switch ((Command) what) {
                case BATTERY:
                    break;
            }
        }
    }

    public interface Listener extends StateListener {
    }

    public enum Command {
        BATTERY(0);

        /**
         * The value argument is not stored.
         */
        Command(int value) {
        }
    }
}
