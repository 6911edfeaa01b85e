/*
 * Serializes every hash table operation on the delegate lock: each call cancels any pending close,
 * opens the database if needed, runs the delegate operation and then schedules a close 5 seconds
 * later. Calls that come within that window find the database still open, and the close thread
 * shuts it once calls stop. Exceptions from the delegate are caught and leave the default result
 * of false, -1 or null.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.os.Handler;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncPreferences;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class HashtableWrapperImpl implements HashtableWrapper {
    private final HashtableWrapperImpl$HashtableHandlerDelegate delegate;
    private final Log log;
    /**
     * Thread that performs the delayed close; once it has quit, the next scheduleClose starts a
     * new one.
     */
    private HashtableWrapperImpl$CloseDatabaseThread closeThread = null;

    @Inject
    public HashtableWrapperImpl(Context context, Log log, LocalDescriptionHelper descriptionHelper, SyncPreferences preferences) {
        this.log = log;
        this.delegate = new HashtableWrapperImpl$HashtableHandlerDelegate(context, descriptionHelper, log, preferences);
    }

    @Override // com.bridato.syncdrive.android.model.util.HashtableWrapper
    public final boolean insertItem(DescriptionItem item) {
        boolean result;
        synchronized (this.delegate) {
            (new Object[1])[0] = item;
            // Cancelling before open() stops a pending close from running between the open and the
            // insert; the close handler also waits for the delegate lock.
            cancelScheduledClose();
            result = false;
            try {
                this.delegate.open();
                // The delegate returns -1 for a hash that is already stored or a failed insert, so
                // both give false.
                if (this.delegate.insertItem(item) != -1) {
                    result = true;
                }
            } catch (Exception e) {
            }
            // Runs after a caught exception too, so the database is still closed later.
            scheduleClose();
        }
        return result;
    }

    @Override // com.bridato.syncdrive.android.model.util.HashtableWrapper
    public final boolean containsItem(DescriptionItem item) {
        boolean result;
        synchronized (this.delegate) {
            (new Object[1])[0] = item;
            result = false;
            cancelScheduledClose();
            try {
                this.delegate.open();
                result = this.delegate.containsItem(item);
            } catch (Exception e) {
            }
            scheduleClose();
        }
        return result;
    }

    @Override // com.bridato.syncdrive.android.model.util.HashtableWrapper
    public final long insertFile(String filePath) {
        long result;
        synchronized (this.delegate) {
            (new Object[1])[0] = filePath;
            result = -1;
            cancelScheduledClose();
            try {
                this.delegate.open();
                // -1 when the file is missing, its hash is already stored, the insert fails or an
                // exception is caught.
                result = this.delegate.insertFile(filePath);
            } catch (Exception e) {
            }
            scheduleClose();
        }
        return result;
    }

    @Override // com.bridato.syncdrive.android.model.util.HashtableWrapper
    public final List<DescriptionItem> filterUploaded(List<DescriptionItem> myList) {
        List<DescriptionItem> filteredItems;
        synchronized (this.delegate) {
            filteredItems = null;
            cancelScheduledClose();
            try {
                this.delegate.open();
                // Null when cancelled, for a null or empty list, or when an exception is caught.
                filteredItems = this.delegate.filterUploaded(myList);
            } catch (Exception e) {
            }
            scheduleClose();
        }
        return filteredItems;
    }

    @Override // com.bridato.syncdrive.android.model.util.HashtableWrapper
    public final void setCancelled(boolean cancelled) {
        (new Object[1])[0] = cancelled;
        // Runs without the lock, so it does not wait for a filterUploaded call that holds it.
        this.delegate.setCancelled(cancelled);
    }

    @Override // com.bridato.syncdrive.android.model.util.HashtableWrapper
    public final void close() {
        // Removes every stored hash rather than closing at once: it opens the database, calls
        // clearAll and leaves the close to the schedule.
        synchronized (this.delegate) {
            cancelScheduledClose();
            try {
                this.delegate.open();
                this.delegate.clearAll();
            } catch (Exception e) {
            }
            scheduleClose();
        }
    }

    // Restarts the delayed close, or starts a thread that closes the database after the delay.
    private void scheduleClose() {
        try {
            // A live thread whose handler is not set yet is left alone; the message it sends on
            // start closes the database 5 seconds later.
            if (this.closeThread != null && this.closeThread.isAlive()) {
                Handler handler = this.closeThread.handler;
                if (handler != null) {
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 5000L);
                }
            } else {
                // The new thread posts its own close message when it starts, so none is sent here.
                this.closeThread = new HashtableWrapperImpl$CloseDatabaseThread(this.delegate, this.log);
                this.closeThread.start();
            }
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Removes a pending close; nothing is removed when the thread has ended or its handler is not
     * set yet.
     */
    private void cancelScheduledClose() {
        Handler handler;
        if (this.closeThread != null && this.closeThread.isAlive() && (handler = this.closeThread.handler) != null) {
            handler.removeMessages(0);
        }
    }
}
