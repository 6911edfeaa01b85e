/*
 * Serves as the base for the home screen observers: a ContentObserver holding a context and log
 * and tracking whether it is started. start() and stop() are idempotent through the registered
 * flag and delegate to onRegister and onUnregister. The default onUnregister removes this object
 * from the content resolver.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.Context;
import android.database.ContentObserver;

import com.bridato.syncdrive.android.model.homescreen.HomeScreenConstants;
import com.minonia.util.Log;

public abstract class Observer extends ContentObserver implements HomeScreenConstants {
    final Context context;
    final Log log;
    protected boolean registered;

    public Observer(Context context, Log log) {
        super(null);
        this.context = context;
        this.log = log;
    }

    public final void stop() {
        if (this.registered) {
            onUnregister();
            this.registered = false;
        }
    }

    public final void start() {
        if (!this.registered) {
            // The flag is set before onRegister so a subclass can clear it on failure and let the
            // next start() retry.
            this.registered = true;
            onRegister();
        }
    }

    protected void onUnregister() {
        this.context.getContentResolver().unregisterContentObserver(this);
    }

    protected abstract void onRegister();
}
