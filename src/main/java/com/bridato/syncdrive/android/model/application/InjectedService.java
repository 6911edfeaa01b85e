package com.bridato.syncdrive.android.model.application;

import android.app.Service;

/**
 * A service whose injected fields are filled by the application when it is created.
 */
public abstract class InjectedService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ((InjectedApplication) getApplication()).inject(this);
    }
}
