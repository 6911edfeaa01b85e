/*
 * Opens a warning activity with a given title and body when the battery is below a percentage
 * threshold and not charging.
 */
package com.bridato.syncdrive.android.ui.p2p.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;

public class BatteryLevelManager {

    final Context context;
    final int threshold;

    public BatteryLevelManager(Context context, int threshold) {
        this.context = context;
        this.threshold = threshold;
    }

    public final void warnIfBatteryLow(String title, String body) {
        // Registering a null receiver only returns the sticky BATTERY_CHANGED intent and registers
        // nothing.
        Intent batteryStatus = this.context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // Status 2 means the battery is charging
        if (batteryStatus.getIntExtra("status", -1) == 2 || !(((float) batteryStatus.getIntExtra("level", -1)) / ((float) batteryStatus.getIntExtra("scale", -1)) < ((float) this.threshold) / 100.0f)) {
            // Returns while charging or when level/scale is at or above threshold/100; for
            // example, level 15, scale 100 and threshold 20 give 0.15 < 0.20, so the warning
            // opens.
            return;
        }
        Intent intent = new Intent(this.context, WarningActivity.class);
        intent.putExtra("TITLE_FULL", title);
        intent.putExtra("BODY_FULL", body);
        // NEW_TASK allows starting from a non-activity context; NO_HISTORY keeps the warning out
        // of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.context.startActivity(intent);
    }
}
