package com.bridato.syncdrive.android.model.permission;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;

/** Makes the main-thread handlers of the permission code, so that tests can replace them. */
public class HandlerFactory {

    @Inject
    public HandlerFactory() {
    }

    public static Handler createHandler(Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback);
    }
}
