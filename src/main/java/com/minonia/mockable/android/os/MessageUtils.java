package com.minonia.mockable.android.os;

import android.os.Message;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class allows to mock Message during testing
 */
@Singleton
public class MessageUtils {

    @Inject
    public MessageUtils() {
        //default empty constructor for dagger
    }

    /**
     * May hand back a pooled Message, so do not keep using one after it has been sent.
     */
    public static Message obtain() {
        return Message.obtain();
    }

}
