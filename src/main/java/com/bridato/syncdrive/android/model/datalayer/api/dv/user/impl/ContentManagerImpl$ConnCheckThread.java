/*
 * Watches one upload attempt of its owner from a separate thread. Every 3 seconds it checks, under
 * the owner's monitor, whether the owner's post has run for more than five minutes, and aborts it
 * if so. As a connectivity listener it also stops itself when the network type changes. On the way
 * out it aborts the post and raises the owner's retry limit, so the owner's upload loop tries
 * again. The owner's cancel clears keepCallback first, which makes the abort detach and complete
 * the owner's callback instead of raising the limit.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import android.os.SystemClock;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;

import org.apache.http.client.methods.HttpPost;

class ContentManagerImpl$ConnCheckThread extends Thread implements ConnectivityState$Listener {
    final ContentManagerImpl owner;
    /**
     * Network type seen at start or at the last change; only a later report of a different type
     * stops the thread.
     */
    private int lastState = -1;
    private volatile boolean listening;
    private volatile boolean running = false;
    /**
     * Set by onNetworkTypeChanged or by the owner's cancel; it ends the loop, and only when it is
     * set does the final abort run.
     */
    volatile boolean stopRequested = false;
    /**
     * Cleared only by the owner's cancel; while true, an abort raises the retry limit instead of
     * taking the owner's callback.
     */
    volatile boolean keepCallback = true;

    public ContentManagerImpl$ConnCheckThread(ContentManagerImpl contentManagerImpl, String threadName) {
        super(threadName);
        this.owner = contentManagerImpl;
    }

    @Override
    public void run() {
        synchronized (this.owner) {
            this.running = true;
            // Flags set on this object before the thread started are overwritten here.
            this.stopRequested = false;
            this.keepCallback = true;
            this.lastState = this.owner.connectivityState.getNetworkType();
            this.listening = true;
            this.owner.connectivityState.registerListener(this);
        }
        boolean timedOut = false;
        while (!this.stopRequested) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // The owner's finally block interrupts the thread once the request ends;
                // stopRequested is still false then, so no abort follows.
                break;
            }
            synchronized (this.owner) {
                if (this.owner.requestInFlight && !this.owner.cancelled) {
                    HttpPost post = this.owner.postRequest;
                    if (post != null && !post.isAborted()) {
                        long time = SystemClock.uptimeMillis() - this.owner.lastRequestTime;
                        // abort a request that has been running for more than five minutes
                        if (time > 300000) {
                            if (this.owner.cancelled) {
                                continue;
                            }
                            abortActiveRequest();
                            timedOut = true;
                            break;
                        }
                    }
                }
            }
        }
        this.listening = false;
        this.owner.connectivityState.unregisterListener(this);
        synchronized (this.owner) {
            // A timed-out request was already aborted inside the loop, so only a requested stop
            // aborts here.
            if (this.stopRequested && !timedOut) {
                abortActiveRequest();
            }
            this.running = false;
        }
    }

    private void abortActiveRequest() {
        HttpPost post = this.owner.postRequest;
        if (post != null && !post.isAborted()) {
            TransportCallback transportCallback = null;
            if (!this.keepCallback) {
                transportCallback = this.owner.transportCallback;
                this.owner.transportCallback = null;
            } else {
                raiseRetryLimit();
            }
            post.abort();
            if (!(this.keepCallback || transportCallback == null)) {
                transportCallback.onComplete();
            }
        }
    }

    private void raiseRetryLimit() {
        // Leaves room for at least two more attempts after the current one: with attemptIndex 1
        // the limit becomes at least 4, allowing attempts 2 and 3.
        if (this.owner.maxAttempts < (this.owner.attemptIndex + 2) + 1) {
            this.owner.maxAttempts = (this.owner.attemptIndex + 2) + 1;
        }
    }

    @Override
    public final void onNetworkLost() {
        raiseRetryLimit();
    }

    @Override
    public final void onNetworkTypeChanged(int networkType) {
        synchronized (this.owner) {
            // Repeated reports of the same type are ignored, so only a real change aborts and
            // retries the request.
            if (this.lastState != networkType) {
                this.lastState = networkType;
                if (this.running) {
                    this.keepCallback = true;
                    this.stopRequested = true;
                    interrupt();
                }
            }
        }
    }

    @Override
    public boolean isListening() {
        return this.listening;
    }
}
