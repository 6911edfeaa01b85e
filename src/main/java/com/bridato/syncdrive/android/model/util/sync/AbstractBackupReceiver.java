/*
 * Base broadcast receiver for components that may start a backup. Subclasses call
 * performBackupCheck after onReceive has stored the receiver's context. The check reads the sticky
 * battery status and then gates on battery, login and a change flag from NabUtil. It then either
 * reports step 15 to the SyncListener or asks SyncUtils to start a backup with flags 4.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.util.NabUtil;
import com.bridato.syncdrive.android.model.transport.UploadQueueState;
import com.bridato.syncdrive.android.model.util.TimerManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.util.Log;

import java.util.Date;

import javax.inject.Inject;

public abstract class AbstractBackupReceiver extends InjectedBroadcastReceiver {

    @Inject
    protected Log mLog;
    @Inject
    protected TimerManager mTimerManager;
    @Inject
    protected ApiConfigManager mApiConfigManager;
    @Inject
    protected SyncUtils mSyncUtils;
    @Inject
    protected NabUtil mNabUtil;
    @Inject
    protected SyncListener mSyncListener;
    @Inject
    protected Context mContext;
    @Inject
    protected SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;
    @Inject
    protected UploadQueueState mUploadQueueState;
    @Inject
    protected AuthenticationStorage mAuthenticationStorage;

    public AbstractBackupReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);
        // Replaces the injected context with the one delivered with this broadcast;
        // performBackupCheck uses it.
        mContext = context;
    }

    protected final void performBackupCheck() {
        this.getClass().getSimpleName();
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent without subscribing to anything.
        Intent batteryStatus = mContext.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

        // Battery counts as low only when the device is unplugged (plugged extra 0 or missing) and
        // either level or scale is missing or invalid, or level/scale falls below the configured
        // battery level. For example, unplugged with level 15 and scale 100 against a configured
        // 0.2 gives 0.15 < 0.2, so the check stops; any plugged state is never treated as low.
        boolean lowBattery = ((status <= 0) && (level < 0 || scale <= 0
                || !(status > 0
                || ((float)level / (float)scale >= mApiConfigManager.getBatteryLevel()))));
        if (lowBattery) {
            this.getClass().getSimpleName();
            Object[] os = {(long) level, (long) mApiConfigManager.getBatteryLevel()};
        }

        if (lowBattery) {
            return;
        }

        if (!mAuthenticationStorage.isLoggedIn()) {
            this.getClass().getSimpleName();
            return;

        }

        if (mNabUtil.isMDNChangeDetected()) {
            this.getClass().getSimpleName();
            mSyncListener.onStepStarted(15);
        } else {
            this.getClass().getSimpleName();
            final Date alarmTime = new Date();
            // A backup starts only when TimerManager allows the current wall-clock time; otherwise
            // the check ends without action.
            if (!mTimerManager.isAlarmTimeAllowed(alarmTime.getTime())) {
                this.getClass().getSimpleName();
            } else {
                this.getClass().getSimpleName();
                mSyncUtils.startBackupWithFlags(mContext, 4);
            }
        }
    }

}
