/*
 * On each received broadcast, runs the base receiver's handling, resets mTimerManager's timer on
 * SDK 23 or later, reschedules sync with that same SDK flag, then calls performBackupCheck.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.sync.AbstractBackupReceiver;

public class AlarmReceiver extends AbstractBackupReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (ApiConfigManager.isSdk23OrLater()) {
			mTimerManager.resetTimer();
		}
		mSyncConfigurationPrefHelper.scheduleSync(ApiConfigManager.isSdk23OrLater());
		performBackupCheck();
	}

}
