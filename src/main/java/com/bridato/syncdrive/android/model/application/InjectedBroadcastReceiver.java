package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver whose injected fields are filled by the application on each broadcast, before the
 * subclass handles it (subclasses call super.onReceive first).
 */
public abstract class InjectedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((InjectedApplication) context.getApplicationContext()).inject(this);
    }
}
