/*
 * Handles the delayed close message on the close thread: it closes the delegate while holding the
 * delegate lock, then quits the looper so the thread can end.
 */
package com.bridato.syncdrive.android.model.util;

import android.os.Handler;
import android.os.Message;

import com.minonia.util.Log;

class HashtableWrapperImpl$CloseDatabaseThread$CloseDatabaseHandler extends Handler {
    private final HashtableWrapperImpl$HashtableHandlerDelegate delegate;
    private final Log log;

    public HashtableWrapperImpl$CloseDatabaseThread$CloseDatabaseHandler(HashtableWrapperImpl$HashtableHandlerDelegate delegate, Log log) {
        this.log = log;
        this.delegate = delegate;
    }

    // Closes the database, then stops the looper of the close thread.
    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        // The lock makes the close wait until any wrapper call that holds the delegate lock has
        // finished.
        synchronized (this.delegate) {
            this.delegate.close();
        }
        getLooper().quit();
    }
}
