package com.minonia.mockable.android.os;

import android.os.Handler;
import android.os.Messenger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class allows to mock Messenger during testing
 */
@Singleton
public class MessengerFactory {

    @Inject
    public MessengerFactory() {
        //default empty constructor for dagger
    }

    /**
     * Messages sent through the Messenger are delivered to this handler, across processes too once
     * the Messenger is parcelled.
     */
    public static Messenger createMessenger(Handler handler) {
        return new Messenger(handler);
    }
}
