/*
 * Forwards share-info update broadcasts to one RootActivity. The constructor registers for an
 * action built from the package name. onReceive acts only while the activity is resumed and cloud
 * share is enabled. It refreshes the sliding menu when badges are shown, then hands the extras to
 * onShareInfoUpdated.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

class RootActivity$ShareInfoUpdateReceiver extends BroadcastReceiver {
    final RootActivity activity;

    public RootActivity$ShareInfoUpdateReceiver(RootActivity activity) {
        this.activity = activity;
        // For example, a package name of a.b gives the action a.b.SHARE_INFO_UPDATED, so only
        // broadcasts with exactly that action match.
        String action = String.format("%s.%s", this.activity.mPackageNameHelper.getPackageName(), "SHARE_INFO_UPDATED");
        IntentFilter intentFilter = new IntentFilter(action);
        try {
            this.activity.registerReceiver(this, intentFilter);
        } catch (Exception ignored) {
            // registration failure is ignored
        }
    }

    public final void unregister() {
        this.activity.unregisterReceiverSafely(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras;
        // Both conditions are read at delivery time, so a broadcast arriving after onPause, or
        // after cloud share is turned off, is dropped.
        if (this.activity.mIsResumed && this.activity.mApiConfigManager.isCloudShareEnabled()) {
            if (intent == null) {
                extras = null;
            } else {
                extras = intent.getExtras();
            }
            // A null intent or an intent without extras is ignored completely; the menu is not
            // refreshed either.
            if (extras != null) {
                if (this.activity.isNewItemsCountBadgesVisibleOnSlidingMenu()) {
                    this.activity.refreshSlidingMenu();
                }
                this.activity.onShareInfoUpdated(extras);
            }
        }
    }
}
