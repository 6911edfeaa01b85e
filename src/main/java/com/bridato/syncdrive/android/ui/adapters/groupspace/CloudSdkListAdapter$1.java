package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Logout receiver; clearItems also unregisters it, so it handles at most one broadcast per
 * registration.
 */
class CloudSdkListAdapter$1 extends BroadcastReceiver {
    final CloudSdkListAdapter adapter;
    
    CloudSdkListAdapter$1(final CloudSdkListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.adapter.clearItems();
    }
}
