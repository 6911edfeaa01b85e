package com.bridato.syncdrive.android.model.application;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

/**
 * When the user sets the clock or the time zone, moves the recorded data-change timestamps to the
 * new current time, so that no change seems to lie in the future.
 */
public class TimeChangeReceiver extends InjectedBroadcastReceiver {

    @Inject
    TimeChange mTimeChange;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            mTimeChange.updateDataChangeTimestamps();
        }
    }
}
