package com.bridato.syncdrive.android.model.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the looper thread: message 65535 ends the looper, any other is passed to the listeners.
 */
public class MessageLooperThread$MessageLooperHandler extends Handler {
    private final MessageLooperThread thread;

    MessageLooperThread$MessageLooperHandler(MessageLooperThread thread) {
        super(Looper.myLooper());
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 65535) {
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        } else {
            MessageLooperThread.notifyListeners(thread, msg.what);
        }
    }
}
