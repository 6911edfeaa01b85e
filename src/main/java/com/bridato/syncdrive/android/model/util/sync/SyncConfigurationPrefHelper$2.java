package com.bridato.syncdrive.android.model.util.sync;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager.ApiConfigManagerChangeListener;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater.ConfigChangedType;
import com.minonia.util.Log;

/**
 * On a config change, drops an alarm that no longer matches the current window and interval, then
 * asks for a sync.
 */
class SyncConfigurationPrefHelper$2 implements ApiConfigManager.ApiConfigManagerChangeListener {

    @Override public final void onConfigChanged(
            final ApiConfigUpdater.ConfigChangedType configChangedType) {
        final Log localLog = helper.log;
        if (helper.timerManager.isAlarmScheduled()) {
            final int backupDontStartSecs = helper.apiConfigManager.getBackupDontStartSecs();
            final int seconds = helper.getSyncIntervalSeconds();
            if (helper.timerManager.isScheduledFor(backupDontStartSecs, seconds,
                    helper.apiConfigManager.getNightlyBackupWindowStartSecs(),
                    helper.apiConfigManager.getNightlyBackupWindowEndSecs())) {
                Log localLog2 = helper.log;
            } else {
                Log localLog3 = helper.log;
                helper.timerManager.cancelAlarm();
            }
        }
        // A cancelled alarm lets requestSync schedule afresh; a matching one makes it return
        // early.
        helper.requestSync();
    }

    SyncConfigurationPrefHelper$2(final SyncConfigurationPrefHelper helper) {
        super();
        this.helper = helper;
    }

    final SyncConfigurationPrefHelper helper;
}
