/*
 * Reports transfer progress to a listener on its own thread, which the constructor starts.
 * Transfer code calls addBytes, setTotalSize or updateProgress, and notifyListener turns each
 * update into a whole percent. Only when that percent changes does it post the update to a
 * one-entry mailbox and wake the worker through lock. The worker copies and clears the mailbox,
 * calls the listener outside that lock, and otherwise waits up to a second. A completed update
 * stores a final pair and stops the loop, after which the worker delivers that pair once and ends;
 * notifyStart instead stops the thread and drops the listener, so nothing more is delivered.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.util.Log;

public class ProgressPercent extends Thread implements IProgress {

    protected Log log;
    private IProgressListener listener;
    private long transferred;
    private long total;
    private int lastPercent;
    private volatile boolean running;
    private final Object lock;
    /**
     * Slot 0 holds the transferred count, or null when nothing is waiting, and slot 1 holds the
     * total. A newer post overwrites one not yet delivered, so only the most recent waiting value
     * reaches the listener.
     */
    private final Long[] pendingProgress;
    private final Long[] pendingFinal;

    public ProgressPercent(final Log log, final IProgressListener listener, final long total) {
        this.transferred = 0;
        this.lastPercent = 0;
        this.running = true;
        this.lock = new Object();
        this.pendingProgress = new Long[2];
        this.pendingFinal = new Long[2];
        this.log = log;
        this.listener = listener;
        this.total = total;
        this.start();
    }

    @Override
    public final void notifyStart() {
        this.running = false;
        this.listener = null;
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    @Override
    public void run() {
        try {
            // running is volatile, so a stop from another thread is seen on the next pass.
            // lock.notify wakes a waiting worker early instead of leaving it to sit out the full
            // second.
            while (this.running) {
                Long[] p = null;
                synchronized (this.pendingProgress) {
                    p = new Long[] { this.pendingProgress[0], this.pendingProgress[1] };
                    this.pendingProgress[0] = null;
                }
                if (p[0] != null) {
                    if (this.listener != null) {
                        this.listener.onProgress(p[0], p[1]);
                    }
                }
                else {
                    synchronized (this.lock) {
                        try {
                            // An interrupt is ignored, and the loop just checks running again.
                            this.lock.wait(1000);
                        }
                        catch (InterruptedException e) {
                        }
                    }
                }
            }
            // Progress not yet delivered when the loop ends is dropped. Only the final pair is
            // delivered, and only if completion set one and the listener is still present.
            synchronized (this.pendingFinal) {
                if (this.listener != null && this.pendingFinal[0] != null) {
                    this.listener.onProgress(this.pendingFinal[0], this.pendingFinal[1]);
                }
            }
        } catch (Exception e2) {
        }
    }

    @Override
    public final void addBytes(final long bytes) {
        this.transferred += bytes;
        this.notifyListener(false);
    }

    @Override
    public final void setTotalSize(final long sz) {
        this.updateProgress(this.transferred, sz, false);
    }

    @Override
    public final void updateProgress(final long sent, final long total, final boolean isCompleted) {
        // The total only grows, so a smaller total is ignored, while sent replaces transferred
        // rather than adding to it. setTotalSize relies on this, passing the current transferred
        // count.
        if (total > this.total) {
            this.total = total;
        }
        this.transferred = sent;
        this.notifyListener(isCompleted);
    }

    private void notifyListener(final boolean isCompleted) {
        if (this.listener != null) {
            if (isCompleted) {
                synchronized (this.pendingFinal) {
                    this.pendingFinal[0] = this.transferred;
                    this.pendingFinal[1] = this.total;
                }
                this.running = false;
                synchronized (this.lock) {
                    this.lock.notify();
                }
            }
            else {
                // Example: 250 of 1000 gives 25, and a later 259 still gives 25, so nothing is
                // posted. With a total of 0 the double division yields Infinity or NaN, which cast
                // to Integer.MAX_VALUE or 0.
                final int percent = (int) ((double) this.transferred / this.total * 100.0);
                if (this.lastPercent != percent) {
                    this.lastPercent = percent;
                    synchronized (this.pendingProgress) {
                        this.pendingProgress[0] = this.transferred;
                        this.pendingProgress[1] = this.total;
                    }
                    synchronized (this.lock) {
                        this.lock.notify();
                    }
                }
            }
        }
    }

    public interface IProgressListener {
        void onProgress(final long transferred, final long total);
    }
}
