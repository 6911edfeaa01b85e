/*
 * Runs a looper thread that closes the delegate's database 5 seconds after it starts, unless that
 * message is removed or sent again first.
 */
package com.bridato.syncdrive.android.model.util;

import android.os.Handler;
import android.os.Looper;

import com.minonia.util.Log;

class HashtableWrapperImpl$CloseDatabaseThread extends Thread {
    private final HashtableWrapperImpl$HashtableHandlerDelegate delegate;
    private final Log log;
    /**
     * Assigned on this thread inside run(), so it is null until the looper has been prepared;
     * callers check for null.
     */
    public Handler handler = null;

    public HashtableWrapperImpl$CloseDatabaseThread(HashtableWrapperImpl$HashtableHandlerDelegate delegate, Log log) {
        this.delegate = delegate;
        this.log = log;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        Looper.prepare();
        this.handler = new HashtableWrapperImpl$CloseDatabaseThread$CloseDatabaseHandler(this.delegate, this.log);
        // Message 0 is the close request; the wrapper removes and resends message 0 to push the
        // close further back.
        this.handler.sendEmptyMessageDelayed(0, 5000L);
        Looper.loop();
    }
}
