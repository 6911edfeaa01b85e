package com.minonia.mockable.android.os;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class allows to mock handler creation during testing
 * 
 */
@Singleton
public class HandlerFactory {

    @Inject
    public HandlerFactory() {
        //default empty constructor for dagger
    }

    /**
     * The returned Handler processes messages on the given looper's thread. A non-null callback
     * sees each message first, and if it returns true the message never reaches handleMessage.
     */
    public static Handler createHandler(Looper looper, Handler.Callback callback) {
        return new Handler(looper,callback);
    }
}
